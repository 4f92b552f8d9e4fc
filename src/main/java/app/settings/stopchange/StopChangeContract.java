/*
 * Holds only the empty callback type that StopChangeRepositoryImpl accepts and casts.
 */
package app.settings.stopchange;

public interface StopChangeContract {

    interface StopChangeCallback {

    }
}
