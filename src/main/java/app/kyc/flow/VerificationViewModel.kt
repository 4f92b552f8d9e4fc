package app.kyc.flow

import app.auth.ApiErrorResponse
import app.auth.tasks.UploadImageUseCase
import app.core.usecase.UseCaseResult as Result
import app.core.viewmodel.BaseViewModel
import app.kyc.domain.CompleteIdVerificationUseCase
import app.kyc.domain.GetIdVerificationUseCase
import app.kyc.domain.SaveIdVerificationUseCase
import app.network.callback.RequestCallbacks.ErrorListener
import app.network.callback.RequestCallbacks.SuccessListener
import app.perf.PerfTrace
import app.verification.KycVerification
import wallet.util.WalletUtils
import kotlinx.coroutines.launch

/**
 * The `VerificationViewModel` class extends `BaseViewModel` and handles the identity verification
 * flow: fetching, saving and completing the verification and uploading its images.
 * @property getIdVerificationUseCase - fetches the identity verifications.
 * @property saveIdVerificationUseCase - saves an identity verification.
 * @property completeIdVerificationUseCase - completes the identity verification.
 * @property uploadFrontImageUseCase - uploads the front image.
 * @property uploadBackImageUseCase - uploads the back image.
 * @property uploadSupportingDocImageUseCase - uploads the supporting document image.
 * @property monitorUploadTime - measures how long each image upload takes.
 */
class VerificationViewModel constructor(
    private val getIdVerificationUseCase: GetIdVerificationUseCase,
    private val saveIdVerificationUseCase: SaveIdVerificationUseCase,
    private val completeIdVerificationUseCase: CompleteIdVerificationUseCase,
    private val uploadFrontImageUseCase: UploadImageUseCase,
    private val uploadBackImageUseCase: UploadImageUseCase,
    private val uploadSignatureImageUseCase: UploadImageUseCase,
    private val uploadSupportingDocImageUseCase: UploadImageUseCase,
    private val uploadReceipt1ImageUseCase: UploadImageUseCase,
    private val uploadReceipt2ImageUseCase: UploadImageUseCase,
    private val uploadStudentReceiptImageUseCase: UploadImageUseCase,
    private var monitorUploadTime: PerfTrace
) : BaseViewModel<Any>() {
    /**
     * Each upload's URL and path stay null until that upload succeeds. A failed upload leaves the
     * values from an earlier success in place.
     */
    var isResubmitting: Boolean = false
    /** False skips the stored verifications: getIdVerification then passes a new one in state "none". */
    var loadExisting: Boolean = true
    var frontImageUrl: String? = null
    var frontImagePath: String? = null
    var backImageUrl: String? = null
    var backImagePath: String? = null
    var signatureImageUrl: String? = null
    var signaturePath: String? = null
    var supportingDocUrl: String? = null
    var supportingDocPath: String? = null
    var receipt1ImageUrl: String? = null
    var receipt1ImagePath: String? = null
    var receipt2ImageUrl: String? = null
    var receipt2ImagePath: String? = null
    var studentReceiptImageUrl: String? = null
    var studentReceiptImagePath: String? = null

    /**
     * The `getIdVerification` function fetches the identity verifications and passes the current one
     * to the callback. When resubmitting, a first entry in "draft" state is replaced by the second one;
     * otherwise the document type of an approved second entry is passed on as the status. Without any
     * verification, a new one in state "none" is passed.
     */
    fun getIdVerification(
        callback: ErrorListener
    ) = launch {
        callback.onStart()
        if (!loadExisting) {
            callback.onSuccess(KycVerification().apply { verificationState = "none" })
            return@launch
        }
        val result = getIdVerificationUseCase.execute(coroutineContext)
        when (result) {
            is Result.Success -> {
                // An empty list means the user has never started a verification. That case gets a
                // fresh object in state "none" instead of an error.
                if (result.data.isNotEmpty()) {
                    val identityVerifications = result.data
                    // The first entry is treated as the current verification. The second entry is
                    // only looked at when there is more than one.
                    var verification = identityVerifications[0]
                        // status stays null unless the branch below finds an approved second
                        // entry.
                        var status : String? = null
                    if (identityVerifications.size > 1) {
                        // When resubmitting, a "draft" in first place is skipped in favour of the
                        // second entry. No status is set in this case.
                        if (isResubmitting) {
                            if (verification.verificationState == "draft")
                                verification = identityVerifications[1]
                        } else {
                            // Outside a resubmission, the document type of an approved second
                            // entry is reported as status. The first entry is still the one
                            // returned.
                            if (identityVerifications[1].verificationState == "approved")
                                status = identityVerifications[1].documentType
                        }
                    }
                    // This always overwrites status, so a value already on the fetched object is
                    // replaced, possibly with null.
                    verification.status = status
                    callback.onSuccess(verification)
                }
                else
                    callback.onSuccess(KycVerification().apply { verificationState = "none" })
            }

            is Result.Error -> {
                // Like the other calls, this passes the error on through getError. Network
                // failures here are therefore turned into
                // "connection_error".
                callback.onError(getError(result))
            }
        }
    }

    /**
     * The function `saveIdVerification` saves an identity verification asynchronously and reports the
     * saved verification or the error to the callback.
     */
    fun saveIdVerification(
        identityVerification: KycVerification,
        callback: ErrorListener
    ) = launch {
        // The use case reads its input from this property, so it must be set before execute runs.
        saveIdVerificationUseCase.idVerification = identityVerification
        callback.onStart()
        val result = saveIdVerificationUseCase.execute(coroutineContext)
        when (result) {
            is Result.Success -> {
                callback.onSuccess(result.data)
            }

            is Result.Error -> {
                callback.onError(getError(result))
            }
        }
    }

    /**
     * The function `completeIdVerification` is used to complete an ID verification process asynchronously
     * and provides callbacks for success and error handling.
     */
    fun completeIdVerification(
        callback: SuccessListener
    ) = launch {
        callback.onStart()
        val result = completeIdVerificationUseCase.execute(coroutineContext)
        when (result) {
            is Result.Success -> {
                callback.onSuccess()
            }

            is Result.Error -> {
                callback.onError(getError(result))
            }
        }
    }

    /**
     * The function `uploadFrontImage` uploads the front image from the given path and, on success,
     * stores its uploaded URL and path.
     */
    fun uploadFrontImage(
        frontImagePath: String,
        callback: SuccessListener
    ) = launch {
        // The use case takes its inputs as properties, which must be set before execute. Every
        // upload uses the target "verification".
        uploadFrontImageUseCase.imagePath = frontImagePath
        uploadFrontImageUseCase.target = "verification"

        callback.onStart()
        // The same trace is shared by every upload. Both result branches call stop, so each start
        // is paired with a stop.
        monitorUploadTime.start()
        val result = uploadFrontImageUseCase.execute(coroutineContext)
        when (result) {
            is Result.Success -> {
                monitorUploadTime.stop()
                // The URL and path are read back from the use case after execute rather than taken
                // from the parameter.
                frontImageUrl = uploadFrontImageUseCase.uploadedUrl
                // The qualifier is needed because the parameter frontImagePath shadows the
                // property of the same name.
                this@VerificationViewModel.frontImagePath = uploadFrontImageUseCase.imagePath
                callback.onSuccess()
            }

            is Result.Error -> {
                monitorUploadTime.stop()
                callback.onError(getError(result))
            }
        }
    }

    /**
     * The `uploadBackImage` function uploads the back image from the given path and, on success,
     * stores its uploaded URL and path.
     */
    fun uploadBackImage(
        backimagePath: String,
        callback: SuccessListener
    ) = launch {
        // Same flow as uploadFrontImage, writing backImageUrl and backImagePath on success.
        uploadBackImageUseCase.imagePath = backimagePath
        uploadBackImageUseCase.target = "verification"

        callback.onStart()
        monitorUploadTime.start()
        val result = uploadBackImageUseCase.execute(coroutineContext)
        when (result) {
            is Result.Success -> {
                monitorUploadTime.stop()
                backImageUrl = uploadBackImageUseCase.uploadedUrl
                backImagePath = uploadBackImageUseCase.imagePath
                callback.onSuccess()
            }

            is Result.Error -> {
                monitorUploadTime.stop()
                callback.onError(getError(result))
            }
        }
    }

    /**
     * The function `uploadSupportingDocImage` uploads a supporting document image and, on success,
     * stores its uploaded URL and path.
     */
    fun uploadSupportingDocImage(
        supportingDocimagePath: String,
        callback: SuccessListener
    ) = launch {
        // Same flow as uploadFrontImage, writing supportingDocUrl and supportingDocPath on
        // success.
        uploadSupportingDocImageUseCase.imagePath = supportingDocimagePath
        uploadSupportingDocImageUseCase.target = "verification"

        callback.onStart()
        monitorUploadTime.start()
        val result = uploadSupportingDocImageUseCase.execute(coroutineContext)
        when (result) {
            is Result.Success -> {
                monitorUploadTime.stop()
                supportingDocUrl = uploadSupportingDocImageUseCase.uploadedUrl
                supportingDocPath = uploadSupportingDocImageUseCase.imagePath
                callback.onSuccess()
            }

            is Result.Error -> {
                monitorUploadTime.stop()
                callback.onError(getError(result))
            }
        }
    }

    /**
     * The function `uploadSignatureImage` uploads a signature image and, on success, stores its
     * uploaded URL and path.
     */
    fun uploadSignatureImage(
        imagePath: String,
        callback: SuccessListener
    ) = launch {
        // Same flow as uploadFrontImage, writing signatureImageUrl and signaturePath on success.
        uploadSignatureImageUseCase.imagePath = imagePath
        uploadSignatureImageUseCase.target = "verification"

        callback.onStart()
        monitorUploadTime.start()
        val response = uploadSignatureImageUseCase.execute(coroutineContext)
        when (response) {
            is Result.Success -> {
                monitorUploadTime.stop()
                signatureImageUrl = uploadSignatureImageUseCase.uploadedUrl
                signaturePath = uploadSignatureImageUseCase.imagePath
                callback.onSuccess()
            }

            is Result.Error -> {
                monitorUploadTime.stop()
                callback.onError(getError(response))
            }
        }
    }

    /**
     * The function `uploadReceipt1Image` uploads the first receipt image and, on success, stores its
     * uploaded URL and path.
     */
    fun uploadReceipt1Image(
        imagePath: String,
        callback: SuccessListener
    ) = launch {
        // Same flow as uploadFrontImage, writing receipt1ImageUrl and receipt1ImagePath on
        // success.
        uploadReceipt1ImageUseCase.imagePath = imagePath
        uploadReceipt1ImageUseCase.target = "verification"

        callback.onStart()
        monitorUploadTime.start()
        val response = uploadReceipt1ImageUseCase.execute(coroutineContext)
        when (response) {
            is Result.Success -> {
                monitorUploadTime.stop()
                receipt1ImageUrl = uploadReceipt1ImageUseCase.uploadedUrl
                receipt1ImagePath = uploadReceipt1ImageUseCase.imagePath
                callback.onSuccess()
            }

            is Result.Error -> {
                monitorUploadTime.stop()
                callback.onError(getError(response))
            }
        }
    }

    /**
     * The function `uploadReceipt2Image` uploads the second receipt image and, on success, stores its
     * uploaded URL and path.
     */
    fun uploadReceipt2Image(
        imagePath: String,
        callback: SuccessListener
    ) = launch {
        // Same flow as uploadFrontImage, writing receipt2ImageUrl and receipt2ImagePath on
        // success.
        uploadReceipt2ImageUseCase.imagePath = imagePath
        uploadReceipt2ImageUseCase.target = "verification"

        callback.onStart()
        monitorUploadTime.start()
        val response = uploadReceipt2ImageUseCase.execute(coroutineContext)
        when (response) {
            is Result.Success -> {
                monitorUploadTime.stop()
                receipt2ImageUrl = uploadReceipt2ImageUseCase.uploadedUrl
                receipt2ImagePath = uploadReceipt2ImageUseCase.imagePath
                callback.onSuccess()
            }

            is Result.Error -> {
                monitorUploadTime.stop()
                callback.onError(getError(response))
            }
        }
    }

    /**
     * The function `uploadStudentReceiptImage` uploads a student's receipt image and, on success,
     * stores its uploaded URL and path.
     */
    fun uploadStudentReceiptImage(
        imagePath: String,
        callback: SuccessListener
    ) = launch {
        // Same flow as uploadFrontImage, writing studentReceiptImageUrl and
        // studentReceiptImagePath on success.
        uploadStudentReceiptImageUseCase.imagePath = imagePath
        uploadStudentReceiptImageUseCase.target = "verification"

        callback.onStart()
        monitorUploadTime.start()
        val response = uploadStudentReceiptImageUseCase.execute(coroutineContext)
        when (response) {
            is Result.Success -> {
                monitorUploadTime.stop()
                studentReceiptImageUrl = uploadStudentReceiptImageUseCase.uploadedUrl
                studentReceiptImagePath = uploadStudentReceiptImageUseCase.imagePath
                callback.onSuccess()
            }

            is Result.Error -> {
                monitorUploadTime.stop()
                callback.onError(getError(response))
            }
        }
    }

    /**
     * Maps a failed result to an ApiErrorResponse that callbacks can always show, so it never
     * returns null.
     */
    private fun getError(response: Result.Error) : ApiErrorResponse{
        // A network exception takes priority over any API error. It is always reported as
        // "connection_error" with a fixed retry message.
        return if (WalletUtils.isNetworkException(response.exception))
            ApiErrorResponse.of(
                "connection_error",
                "connection_error",
                "Please check your internet connection and try again"
            )
        else response.apiError

            ?: ApiErrorResponse.of(
                "parse_exception",
                "parse_exception",
                response.errorMessage
            )
    }
}
