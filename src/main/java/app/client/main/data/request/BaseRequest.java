package app.client.main.data.request;

import java.io.Serializable;

/**
 * Base of the JSON bodies sent to the API (for example MessageActionRequest); Gson writes the
 * subclass fields. It adds no fields of its own.
 */
public abstract class BaseRequest implements Serializable {
}
