/*
 * Mutable holder for one parsed verification reply; parseVerifyResponse fills only the fields of
 * its step, so all others keep these string defaults.
 */
package obnonia.qlmobile.verifyinfo

class VerifyInfo {
    var accountName = "" //商户名称
    var contact = ""//手机号码
    var contactType = ""//手机分机号
    var serialNo = ""//流水号,用于将两次请求与返回关联一起
    var verificationType = "1"//验证方式
    var result = "0"
    var contactListEncrypt = ""
    var remainTimes = "0"
    var sendWays = ""
    var emailListEncrypt = ""
    var pwdRules = ""
    var expiryDate = ""
    var warningFlag = ""
    var warningDays = ""
    var expiryDays = ""
    var warningDate = ""
    var currDate = ""
}
