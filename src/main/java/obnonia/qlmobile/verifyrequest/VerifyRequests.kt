/*
 * Builds request packets for the account verification exchange and sends them through TradeManager
 * under code 41, with one sub-code per step: 16 verification type query, 17 code request, 18 code
 * submission, 19 password rules, 20 password expiry. parseVerifyResponse reads the reply of a
 * given sub-code into a fresh VerifyInfo. submitVerifyCode sends field 1968, the same field read
 * as serialNo from the 16 and 17 replies.
 */
package obnonia.qlmobile.verifyrequest

import android.text.TextUtils
import obnonia.qlmobile.protocol.LargeRequestPacket
import obnonia.qlmobile.trade.request.TradeManager
import obnonia.qlmobile.verifyinfo.VerifyInfo

class VerifyRequests {

    fun requestVerifyType(mTradeNet: TradeManager, account: String, password: String) {
        val packet = paramsBuilder.invoke(account, password)
        mTradeNet.sendRequest(41, 16, packet)
    }

    /**
     * Shared by the 16, 19 and 20 requests, which carry only account (148) and password (29); it
     * is set at construction, so methods declared above it can use it.
     */
    private val paramsBuilder = object : Function2<String, String, LargeRequestPacket> {
        override fun invoke(account: String, password: String): LargeRequestPacket {
            val packet = LargeRequestPacket()
            packet.put(148, account)
            packet.put(29, password)
            return packet
        }
    }

    /**
     * Contact and send way go out under the same field numbers the step-16 reply uses, but the
     * encrypted contact list goes as 1967 where the reply carried 1963, and emails as 1983 where
     * it carried 1981.
     */
    fun requestVerifyCode(mTradeNet: TradeManager, account: String, password: String, contact: String,
                          contactEncrypt: String, sendways: String, emailEncrypt: String) {
        val packet = LargeRequestPacket()
        packet.put(148, account)
        packet.put(29, password)
        packet.put(1965, contact)
        packet.put(1967, contactEncrypt)
        packet.put(1983, emailEncrypt)
        packet.put(1982, sendways)

        mTradeNet.sendRequest(41, 17, packet)
    }

    /**
     * Extends the step-17 fields with the code (1964), serial number (1968), client IP (1966) and
     * verification type (1959); the outcome comes back in field 1961 under step 18.
     */
    fun submitVerifyCode(mTradeNet: TradeManager, account: String, password: String, verificationCode: String,
                         contactEncrypt: String, serialNo: String, contact: String, emailEncrypt: String,
                         sendways: String, clientip: String, verificationType: String) {
        val packet = LargeRequestPacket()
        packet.put(148, account)
        packet.put(29, password)
        packet.put(1964, verificationCode)
        packet.put(1968, serialNo)
        packet.put(1965, contact)
        packet.put(1967, contactEncrypt)
        packet.put(1983, emailEncrypt)
        packet.put(1982, sendways)
        packet.put(1966, clientip)
        packet.put(1959, verificationType)

        mTradeNet.sendRequest(41, 18, packet)
    }

    fun requestPwdRules(mTradeNet: TradeManager, account: String, password: String) {
        val packet = paramsBuilder.invoke(account, password)
        mTradeNet.sendRequest(41, 19, packet)
    }

    fun requestPwdExpiry(mTradeNet: TradeManager, account: String, password: String) {
        val packet = paramsBuilder.invoke(account, password)
        mTradeNet.sendRequest(41, 20, packet)
    }


    fun parseVerifyResponse(reply: LargeRequestPacket, step: Int): VerifyInfo {
        val info = VerifyInfo()

        // Rewinds the reply before reading; each step reads only its own fields.
        reply.moveToFirst()
        when (step) {
        //安全验证类型查询
            16 -> {
                info.verificationType = reply.GetFieldValueStr(1959)
                // An empty or "0" type skips the rest, leaving contacts and serial number empty;
                // type "1" reads all five fields.
                if (!TextUtils.isEmpty(info.verificationType) && !TextUtils.equals(info.verificationType, "0")) {
                    info.contactListEncrypt = reply.GetFieldValueStr(1963)
                    info.serialNo = reply.GetFieldValueStr(1968)
                    info.sendWays = reply.GetFieldValueStr(1982)
                    info.emailListEncrypt = reply.GetFieldValueStr(1981)
                    info.contact = reply.GetFieldValueStr(1965)
                }
            }
        //密码验证码请求
            17 -> {
                info.remainTimes = reply.GetFieldValueStr(1969)
                info.serialNo = reply.GetFieldValueStr(1968)
            }
        //提交密码验证码
            18 -> info.result = reply.GetFieldValueStr(1961)
        //密码验证参数查询
            19 -> {
                info.pwdRules = reply.GetFieldValueStr(2035)
                info.expiryDate = reply.GetFieldValueStr(2036)
                info.warningFlag = reply.GetFieldValueStr(2037)
            }
        //密码过期日期查询
            20 -> {
                info.warningDays = reply.GetFieldValueStr(2038)
                info.expiryDate = reply.GetFieldValueStr(2036)
                info.expiryDays = reply.GetFieldValueStr(2039)
                info.warningFlag = reply.GetFieldValueStr(2037)
                info.warningDate = reply.GetFieldValueStr(2040)
                info.currDate = reply.GetFieldValueStr(2041)
            }
            else -> {
            }
        }
        // An unknown step returns an info holding only defaults.
        return info
    }
}
