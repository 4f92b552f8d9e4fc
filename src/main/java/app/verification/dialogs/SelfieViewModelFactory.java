/*
 * Builds the KYC and document-upload view models for a ViewModelProvider, wiring each one to API
 * clients obtained from the MainApplication client factory. Each create call first makes five
 * clients: a profile-service KycApi, a CityApi from the chat service, and Retrofit-created KycApi,
 * UploadApi and PolicyApi. It then matches modelClass by identity against a fixed list.
 * KycStatusViewModel is assembled from a BasicUserInfoViewModel and a VerificationViewModel
 * obtained by calling create directly. Those two are therefore new instances, not ones held by a
 * ViewModelProvider. Any other class throws RuntimeException.
 */
package app.verification.dialogs;

import android.app.Application;

import com.braletix.coinsapp.MainApplication;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.auth.tasks.CacheResetter;
import app.auth.tasks.UploadImageUseCase;
import app.auth.tasks.upload.DocumentUploadTask;
import app.cities.api.CityApi;
import app.cities.mapper.CityMapper;
import app.cities.model.CityListTask;
import app.di.AppModule;
import app.document.upload.SupportingDocumentViewModel;
import app.kyc.addressverif.ui.AddressVerificationViewModel;
import app.kyc.cedula.CedulaViewModel;
import app.kyc.domain.AddressVerificationRepository;
import app.kyc.domain.CompleteBasicUserInfoUseCase;
import app.kyc.domain.CompleteIdVerificationUseCase;
import app.kyc.domain.GetBasicUserInfoUseCase;
import app.kyc.domain.GetIdVerificationUseCase;
import app.kyc.domain.SaveBasicUserInfoUseCase;
import app.kyc.domain.SaveIdVerificationUseCase;
import app.kyc.domain.VerificationStatusRepository;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.mapping.AddressVerificationMapper;
import app.kyc.mapping.BasicUserInfoMapper;
import app.kyc.mapping.IdVerificationMapper;
import app.kyc.mapping.VerificationStatusMapper;
import app.kyc.api.KycApi;
import app.kyc.status.KycStatusViewModel;
import app.kyc.upload.UploadDocumentViewModel;
import app.kyc.upload2.IdUploadViewModel;
import app.kyc.userinfo.BasicUserInfoPresenter;
import app.kyc.userinfo.BasicUserInfoViewModel;
import app.mission.api.UploadApi;
import app.network.api.reward.PolicyApi;
import app.perf.PerfTrace;

public class SelfieViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    /**
     * Held to reach MainApplication; the constructor argument must be a MainApplication, or create
     * throws ClassCastException.
     */
    public Application application;

    public SelfieViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // All five clients are built on every create call, whichever view model is requested. A
        // KycStatusViewModel request therefore builds them three times, once for itself and once
        // for each nested create.
        app.kyc.network.KycApi networkKycApi = ((MainApplication) application).getClientFactory().getProfileService();
        AppModule module = ((MainApplication) application).getClientFactory();
        // This Retrofit KycApi and the profile-service one above are different types. The status
        // and address repositories take the profile-service client, and the use cases take this
        // one.
        KycApi kycApi = module.buildApiRetrofit(module.networkModule).create(KycApi.class);

        CityApi api = ((MainApplication) application).getClientFactory().getChatService();
        AppModule mod = ((MainApplication) application).getClientFactory();
        UploadApi uploadApi = mod.buildApiRetrofit(mod.networkModule).create(UploadApi.class);

        AppModule appModule = ((MainApplication) application).getClientFactory();
        PolicyApi policyApi = appModule.buildApiRetrofit(appModule.networkModule)
                .create(PolicyApi.class);

        // Classes are compared by identity, so a subclass of a listed view model falls through to
        // the exception.
        if (modelClass == KycStatusViewModel.class) {
            // the status screen is built on top of the two other KYC view models
            return (T) new KycStatusViewModel(application,
                    new BasicUserInfoPresenter(create(BasicUserInfoViewModel.class)),
                    new VerificationRepositoryAdapter(create(VerificationViewModel.class)),
                    new VerificationStatusRepository(networkKycApi,
                            new VerificationStatusMapper()));
        } else if (modelClass == AddressVerificationViewModel.class) {
            return (T) new AddressVerificationViewModel(application,
                    new AddressVerificationRepository(networkKycApi,
                            new AddressVerificationMapper()),
                    new CityListTask(api, new CityMapper()),
                    new CacheResetter(application));
        } else if (modelClass == IdUploadViewModel.class) {
            // IdUploadViewModel, UploadDocumentViewModel, CedulaViewModel and
            // SupportingDocumentViewModel each get their own DocumentUploadTask over the same
            // PolicyApi.
            return (T) new IdUploadViewModel(application,
                    new DocumentUploadTask(policyApi));
        } else if (modelClass == UploadDocumentViewModel.class) {
            return (T) new UploadDocumentViewModel(application,
                    new DocumentUploadTask(policyApi));
        } else if (modelClass == CedulaViewModel.class) {
            return (T) new CedulaViewModel(application,
                    new DocumentUploadTask(policyApi));
        } else if (modelClass == SupportingDocumentViewModel.class) {
            return (T) new SupportingDocumentViewModel(application,
                    new DocumentUploadTask(policyApi));
        } else if (modelClass == VerificationViewModel.class) {
            // Takes seven separate UploadImageUseCase instances over one UploadApi, plus a
            // PerfTrace named for document upload time. The two IdVerificationMapper instances are
            // also separate.
            return (T) new VerificationViewModel(new GetIdVerificationUseCase(kycApi,
                    new IdVerificationMapper()),
                    new SaveIdVerificationUseCase(kycApi, new IdVerificationMapper()),
                    new CompleteIdVerificationUseCase(kycApi),
                    new UploadImageUseCase(uploadApi),
                    new UploadImageUseCase(uploadApi),
                    new UploadImageUseCase(uploadApi),
                    new UploadImageUseCase(uploadApi),
                    new UploadImageUseCase(uploadApi),
                    new UploadImageUseCase(uploadApi),
                    new UploadImageUseCase(uploadApi),
                    PerfTrace.create("DocumentUpload.UploadTime"));
        } else if (modelClass == BasicUserInfoViewModel.class) {
            return (T) new BasicUserInfoViewModel(new GetBasicUserInfoUseCase(kycApi,
                    new BasicUserInfoMapper()),
                    new SaveBasicUserInfoUseCase(kycApi, new BasicUserInfoMapper()),
                    new CompleteBasicUserInfoUseCase(kycApi));
        } else {
            // Reached for any class not listed above; the message includes the requested class.
            throw new RuntimeException("ViewModel not defined: " +
                    modelClass);
        }
    }
}
