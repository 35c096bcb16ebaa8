/*
 * Top-level helpers for the verification screen: splitContacts turns a comma-separated contact
 * string into distinct entries, showSendWayHint shows either a hint or an error for the chosen
 * send way, and indexOfContact finds a number inside a contact string.
 */
@file:JvmName("VerifyHints")

package obnonia.qlmobile.verifyrequest

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import obnonia.qlmobile.gf.hk.R

/*
 * 显示发送方式（手机/邮箱）的联系方式
 * 解析联系方式串
 * 查询号码在联系方式串中的位置
 */
var sendWayPhone = "S"
var sendWayEmail = "E"

/**
 * Removes every space, splits on commas and drops empty pieces; duplicates collapse through the
 * map keys, so "a, b,a" gives a and b, in HashMap order rather than input order. Empty input gives
 * an empty list.
 */
fun splitContacts(contactInfo: String): ArrayList<String> {
    val map = HashMap<String, String>()
    val list = ArrayList<String>()
    if (!TextUtils.isEmpty(contactInfo)) {
        val contactEncrypt = contactInfo.replace(" ", "")
        val contact = contactEncrypt.trim().split(",")
        for (aContact in contact) {
            if (!TextUtils.isEmpty(aContact)) {
                map[aContact] = aContact
            }
        }
        for ((_, value) in map) {
            list.add(value)
        }
    }

    return list
}

/**
 * 验证方式选择提示
 */
fun showSendWayHint(sendWay: String, phoneList: ArrayList<String>,
                    emailList: ArrayList<String>, hintText: TextView, errorText: TextView,
                    mContext: Context
) {
    // A send way matching neither code leaves both views and their texts untouched.
    var isSuc = true
    if (sendWay == sendWayPhone) { //根据发送方式，设置相应提示信息
        //短信
        if (!phoneList.isEmpty()) {
            //有手机号码，正常显示
            hintText.text = mContext.getString(R.string.fa_phone_register)
        } else {
            //未登记手机
            errorText.text = "注意: " + mContext.getString(R.string.fa_phone_empty)
            isSuc = false
        }
        setHintVisibility(hintText, errorText, isSuc)
    } else if (sendWay == sendWayEmail) {
        //邮箱
        if (!emailList.isEmpty()) {
            //有电子信箱，正常显示
            hintText.text = mContext.getString(R.string.fa_email_register)
        } else {
            //未登记电子邮箱
            errorText.text = "注意: " + mContext.getString(R.string.fa_email_empty)
            isSuc = false
        }
        setHintVisibility(hintText, errorText, isSuc)

    }
}

/**
 * After this call exactly one of the two views is visible and the other takes no layout space.
 */
private fun setHintVisibility(hintText: TextView, errorText: TextView, isSuc: Boolean) {
    if (isSuc) {
        hintText.visibility = View.VISIBLE
        errorText.visibility = View.GONE
    } else {
        hintText.visibility = View.GONE
        errorText.visibility = View.VISIBLE
    }
}


/**
 * A forward search returns the first case-sensitive match, otherwise the last one; an empty
 * argument or no match gives -1.
 */
fun indexOfContact(callInfo: String, phone: String, isForward: Boolean): Int {
    if (!TextUtils.isEmpty(callInfo) && !TextUtils.isEmpty(phone)) {
        if (isForward) {
            return callInfo.indexOf(phone, 0, false)
        }
        if (!isForward) {
            return callInfo.lastIndexOf(phone)
        }
    }
    return -1
}
