/*
 * Records that the agreement was sent, and for which player, after a successful submission. The
 * player list is stored as a JSON object keyed by player id with empty-string values. It is read
 * from Property, extended and written back.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.AddSetInfo
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import org.json.JSONObject

internal class SignInFinishAgreementHandler(private val playerInfo: PlayerInfo) :
    (ResultAPI, AddSetInfo) -> Unit {

    override fun invoke(apiResult: ResultAPI, result: AddSetInfo) {
        // A failed submission writes nothing.
        if (apiResult.isSuccess) {
            val value = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST)
            // Add this player to the stored list of players the agreement was sent for
            val jsonString = try {
                (value?.let {
                    // A missing or blank stored value starts a new, empty object.
                    if (it.isNotBlank()) {
                        JSONObject(it)
                    } else {
                        JSONObject()
                    }
                } ?: JSONObject()).apply {
                    put(playerInfo.playerId.toString(), "")
                }
            } catch (e: Exception) {
                // If the stored text is not valid JSON, the list is reset to an empty object, and
                // this player is not added.
                JSONObject()
            }

            Property.INSTANCE.apply {
                setValue(AuthV4Keys.AGREEMENT_IS_SENT, "true")
                setValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST, jsonString.toString())
                writeProperties()
            }
        }
    }
}
