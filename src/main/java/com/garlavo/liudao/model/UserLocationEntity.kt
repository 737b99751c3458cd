/*
 * Holds an optional own location and target location, plus a distance value.
 */
package com.garlavo.liudao.model

data class UserLocationEntity(val mine:Location?,val aim:Location?,val distance:Double){

    data class Location(val lng:Double,val lat:Double,val address:String?,val show_distance:Int?)
}
