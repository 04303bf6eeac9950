/*
 * Holds the nested data classes for user and domain responses, with every field a non-null String.
 * MineUserInfo and DomainInfo pair a code and errMsg with a payload (Data and DataDomain
 * respectively), while DataLogout carries only a code and msg.
 */
package com.kg.k9win

/**
 * UserEntity declares no members of its own and only groups the nested classes, which are
 * referenced as UserEntity.Data and so on.
 */
class UserEntity {

    data class MineUserInfo(
        val code: String,
        val errMsg: String,
        val data: Data
    )

    data class DomainInfo(
        val code: String,
        val errMsg: String,
        val data: DataDomain
    )

    /**
     * Numeric-looking values such as balance and user_id are kept as Strings, so callers must
     * parse them before doing arithmetic.
     */
    data class Data(
        val user_id: String,
        val agent_id: String,
        val balance: String, //账户余额
        val session_id: String,
        val full_name: String,
        val id_mod_currency: String,
        val currency_name: String, // currency
        val id_mod_bank: String,
        val address_bank: String,//开户网点
        val bank_acc_name: String,//银行开户名
        val bank_acc_no: String,//银行账号
        val mem_level: String,
        val tel: String,
        val email: String,
        val open_time: String,
        val gppoker_on: String,
        val poker_id: String,
        val referral_name: String,
        val referral_id: String,
        val username: String,
        val password: String
    )

    data class DataDomain(
        val domain: String,
        val logo: String,//头部的图标地址
        val app_icon: String,//app icon地址
        val ios_link_cn: String,//ios中国主站内链
        val ios_link: String,//ios全球主站地址,可跳转apple store
        val android_link: String,//android全球主站地址
        val download_page: String,//下载页路径 然后+服务器地址
        val dir:String,
        val app_name:String,//ios和android的app名称
        val ios_version:String,//ios上需要检测的版本号
        val android_version:String//android上需要检测的版本号
    )

    /**
     * Unlike the other two responses, this one names its message msg rather than errMsg and
     * carries no payload.
     */
    data class DataLogout(
        val code: String,
        val msg: String
    )
}
