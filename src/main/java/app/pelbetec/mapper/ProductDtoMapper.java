/*
 * Converts a network product record into a Transaction, copying the scalar fields and then each
 * product-info entry into the transaction's attributes map. A null input gives a Transaction with
 * its default values.
 */
package app.pelbetec.mapper;

import com.braletix.coinsapp.services.pelbetec.data.network.ProductDto;

import app.base.Mapper;
import app.model.outlet.Transaction;

public class ProductDtoMapper extends Mapper<ProductDto, Transaction> {
    @Override
    public Transaction map(ProductDto input) {
        Transaction output = new Transaction();
        if (input != null) {
            // fee, image url, logo url, payment outlet id and category id are read but not mapped
            output.productId = input.getId();
            output.name = input.getName();
            // The type field is filled from the product's category text, and reference from its
            // code.
            output.type = input.getCategory();
            input.getFee();
            output.description = input.getDescription();
            output.currency = input.getCurrency();
            output.amount = input.getAmount();
            output.reference = input.getCode();
            input.getImageUrl();
            input.getLogoUrl();
            input.getPaymentOutletId();
            input.getCategoryId();
            //attributes
            if (input.getProductInfo() != null) {
                for (String key : input.getProductInfo().keySet()) {
                    // Each value is cast to String, so a product-info entry holding any other type
                    // throws ClassCastException and aborts the whole mapping.
                    String value = (String) input.getProductInfo().get(key);
                    output.attributes.put(key, value);
                }
            }
        }
        return output;
    }
}
