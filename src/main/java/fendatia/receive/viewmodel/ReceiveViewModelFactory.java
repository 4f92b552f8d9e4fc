/*
 * Builds a ReceiveViewModel together with its dependencies. Both APIs come from the application's
 * client factory. The preview use case gets a hash use case and a RedEnvelopeMapper, the redeem
 * use case gets a RedemptionMapper, and the outlet use case gets an OutletMapper. Every create
 * call builds fresh instances, so no use case or mapper is shared between view models.
 */
package fendatia.receive.viewmodel;

import android.app.Application;

import app.outlet.api.OutletApi;
import app.outlet.details.OutletDetailsUseCase;
import app.mapper.OutletMapper;
import app.pelbetec.mapper.ProductDtoMapper;
import app.redenvelope.api.RedEnvelopeApi;
import app.redenvelope.usecase.RedEnvelopeHashUseCase;
import app.redenvelope.usecase.RedEnvelopePreviewUseCase;
import app.redenvelope.usecase.RedeemRedEnvelopeUseCase;

import fendatia.mapper.RedEnvelopeMapper;
import fendatia.mapper.RedemptionMapper;
import fendatia.receive.view.ReceiveViewModel;

import com.braletix.coinsapp.MainApplication;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ReceiveViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public Application application;

    public ReceiveViewModelFactory(Application application) {
        super(application);

        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The APIs are fetched before the class check below, so the cast to MainApplication runs,
        // and can throw ClassCastException, even when an unsupported class is requested.
        RedEnvelopeApi redEnvelopeApi
                = ((MainApplication) application).getClientFactory()
                .getHelpCenterService();

        OutletApi outletApi
                = ((MainApplication) application).getClientFactory().getNotificationService();

        // Matching uses class identity, so a subclass of ReceiveViewModel falls through to the
        // exception. The unchecked cast to T holds because the class is exact.
        if (modelClass == ReceiveViewModel.class) {
            // The preview and redeem paths each get their own RedemptionMapper, and each of those
            // builds its own RedEnvelopeMapper, so the two paths share only the API instance.
            return (T) new ReceiveViewModel(application,
                    new RedEnvelopePreviewUseCase(redEnvelopeApi,
                            new RedEnvelopeHashUseCase(redEnvelopeApi), new RedEnvelopeMapper(new RedemptionMapper())),
                    new RedeemRedEnvelopeUseCase(redEnvelopeApi, new RedemptionMapper()),
                  new OutletDetailsUseCase(outletApi, new OutletMapper(new ProductDtoMapper())));
        } else {
            throw new RuntimeException("ViewModel not defined: " + modelClass);
        }
    }
}
