/*
 * Turns a favorite sell order DTO into a Transaction. The DTO's label, reminder period, reminder
 * timing and next reminder date go into the status, reference, count and note slots. The payment
 * outlet is mapped and becomes the counterparty, with the DTO's extra fields added to it as
 * required outlet fields.
 */
package app.outlet.favorite

import app.base.Mapper
import app.mapper.OutletMapper
import app.model.favorite.Transaction
import app.model.outlet.OutletField
import com.braletix.coinsapp.core.outlet.data.network.FavoriteSellOrderDto
import java.math.BigDecimal

class FavoriteSellOrderMapper(private val outletTransformer: OutletMapper) : Mapper<FavoriteSellOrderDto, Transaction>() {
	override fun map(favoriteSellOrderDto: FavoriteSellOrderDto): Transaction {
		val transaction = Transaction()
		transaction.id = favoriteSellOrderDto.id
		transaction.status = favoriteSellOrderDto.label
		transaction.reference = favoriteSellOrderDto.reminderPeriod
		transaction.count = favoriteSellOrderDto.reminderTiming
		transaction.amount = BigDecimal(favoriteSellOrderDto.amount)
		favoriteSellOrderDto.currency
		transaction.note = favoriteSellOrderDto.nextReminderDate
		favoriteSellOrderDto.createdAt
		// paymentOutlet must be present, because !! throws NullPointerException when it is null.
		val outlet = outletTransformer.map(favoriteSellOrderDto.paymentOutlet!!)
		favoriteSellOrderDto.fields?.let {
			for (dto in it) {
				val field = OutletField.createRequired(dto.name, dto.value)
				field.label = dto.legend
				field.type = dto.type
				// Fields are keyed by name, so a later DTO field with the same name replaces an
				// earlier one. If the outlet's field map is null, nothing is stored.
				outlet.fields?.put(field.name, field)
			}
		}
		transaction.counterparty = outlet
		return transaction
	}
}
