/*
 * Stores strings, ints, booleans and floats under the key constants in the default MMKV instance.
 * Each call fetches that instance again and throws if it is null, so MMKV must be initialised
 * before first use.
 */
package com.dorlarix.BeaconConf.tools

import android.os.Bundle
import com.tencent.mmkv.MMKV

object DataStoreUtil {

    const val ACCOUNT = "account"
    const val PASSWORD = "password"
    const val TOKEN = "token"
    const val IP_ADDRESS = "ip_address"
    const val FIRST_START_UP = "FIRST_START_UP"
    const val POLICY_IS_AGREE = "policy_is_agree"

    /**
     * 保存数据
     */
    fun putData(key: String, value: String) {
        MMKV.defaultMMKV()!!.encode(key, value)
    }

    fun putData(key: String, value: Int) {
        MMKV.defaultMMKV()!!.encode(key, value)
    }

    fun putData(key: String, value: Boolean) {
        MMKV.defaultMMKV()!!.encode(key, value)

    }

    fun putData(key: String, value: Float) {
        MMKV.defaultMMKV()!!.encode(key, value)

    }

    fun getBoolData(key: String): Boolean {
        // A missing key reads as false.
        return MMKV.defaultMMKV()!!.decodeBool(key, false)
    }

    fun getFloatData(key: String): Float {
        return MMKV.defaultMMKV()!!.decodeFloat(key)
    }


    /**
     * 取出数据
     */
    fun getIntData(key: String): Int {
        return MMKV.defaultMMKV()!!.decodeInt(key)
    }
    //kotlin 中对于取出字符串 允许null 根据需求进行修改
    fun getStringData(key: String): String {
        // A missing or null value becomes an empty string, so callers can't tell an absent key
        // from a stored empty one.
        return MMKV.defaultMMKV()!!.decodeString(key, "")?:""
    }

    fun putLoginData(bundle: Bundle) {
        MMKV.defaultMMKV()!!.apply {
            bundle.keySet()!!.forEach {
                // A null or non-String bundle value makes this cast throw.
                this.encode(it, bundle.get(it) as String)
            }
        }
    }



}
