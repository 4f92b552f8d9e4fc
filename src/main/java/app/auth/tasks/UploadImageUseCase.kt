/*
 * Uploads a local image through a storage upload policy. It first requests form fields and a
 * bucket URL, then turns every field into a text/plain part and posts those parts with the image.
 * Finally it records the stored object's address. Set imagePath and target before running, and
 * read uploadedUrl afterwards.
 */
package app.auth.tasks

import app.core.usecase.CompletableUseCase
import app.mission.api.UploadApi
import java.io.File
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

class UploadImageUseCase(
    val api: UploadApi
) : CompletableUseCase() {

    var imagePath : String? = null

    var target : String? = null

    var uploadedUrl : String? = null

    override suspend fun runAsync() {
        val result = api.getUploadPolicy(true, this.target, imagePath)

        // Without a key field the stored object has no name, so the upload stops here; a null
        // formData also fails this check.
        if (result.formData?.has("key") != true)  throw Exception("Unable to get form data. Please try again")

        val formData: MutableMap<String, RequestBody?> = HashMap()
        val formDataJson = JSONObject(result.formData!!.toString())

        val formDatasIterator: Iterator<*> = formDataJson.keys()

        while (formDatasIterator.hasNext()) {
            val key = formDatasIterator.next() as String
            val value = MediaType.parse("text/plain")
            val body = RequestBody.create(value, formDataJson.getString(key))
            formData[key] = body
        }

        // upload to s3
        val image = RequestBody.create(MediaType.parse("image/*"), (File(imagePath)))
        // send the image as the "file" part named file.jpg
        val file = MultipartBody.Part.createFormData("file", "file.jpg", image)

        api.uploadFile(result.bucketUrl, formData, file)

        // Joins the bucket URL and the key with a slash: base B and key img/a.jpg give
        // B/img/a.jpg.
        uploadedUrl = "${result.bucketUrl}/${formDataJson.get("key")}"
    }

}
