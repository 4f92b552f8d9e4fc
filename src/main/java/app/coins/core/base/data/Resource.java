package app.coins.core.base.data;

/**
 * A value in LiveData together with the state of the work that makes it: a status (each view
 * model has its own enum of states), the data once there is some, and an error message.
 */
public class Resource<T> {

    public final Enum status;
    public final T data;
    public final String message;

    public Resource(Enum status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> of(Enum status, T data) {
        return new Resource<>(status, data, null);
    }

    public static <T> Resource<T> error(Enum status, String message) {
        return new Resource<>(status, null, message);
    }
}
