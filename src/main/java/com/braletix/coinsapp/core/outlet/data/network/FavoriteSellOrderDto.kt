/*
 * Holds one sell order with reminder settings as Gson reads it from JSON, nesting an outlet and a
 * list of fields.
 */
package com.braletix.coinsapp.core.outlet.data.network

import com.google.gson.annotations.SerializedName
import app.outlet.network.OutletDataSource

/**
 * Only the snake_case keys are mapped, so createdAt needs that exact JSON key; the amount and
 * dates stay as strings.
 */
data class FavoriteSellOrderDto(
    val id: String,

    @SerializedName("payment_outlet")
    val paymentOutlet: OutletDto,

    val label: String,

    @SerializedName("reminder_period")
    val reminderPeriod: String,

    @SerializedName("reminder_timing")
    val reminderTiming: Int,

    val amount: String,

    val currency: String,

    @SerializedName("next_reminder_date")
    val nextReminderDate: String,

    val fields: List<FieldDto>,

    val createdAt: String
): OutletDataSource()
