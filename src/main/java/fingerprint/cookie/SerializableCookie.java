/*
 * Makes an HttpCookie storable with Java serialization. writeObject writes its fields by hand, and
 * readObject builds a new HttpCookie from them in the same order.
 */
package fingerprint.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableCookie implements Serializable {

    /**
     * After deserialization this holds the cookie that readObject built, not the original object.
     */
    public HttpCookie cookie;

    public SerializableCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Must read exactly what writeObject writes, in the same order. Any mismatch corrupts every
     * later field. The new HttpCookie gets a fresh creation time.
     */
    private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
        String name = (String) stream.readObject();
        String value = (String) stream.readObject();
        cookie = new HttpCookie(name, value);
        cookie.setComment((String) stream.readObject());
        cookie.setCommentURL((String) stream.readObject());
        cookie.setDiscard(stream.readBoolean());
        cookie.setDomain((String) stream.readObject());
        cookie.setMaxAge(stream.readLong());
        cookie.setPath((String) stream.readObject());
        cookie.setPortlist((String) stream.readObject());
        cookie.setSecure(stream.readBoolean());
        cookie.setVersion(stream.readInt());
    }

    /**
     * httpOnly and the creation time are not written, so they do not survive. With no
     * serialVersionUID declared, Java derives one from the class shape, so changing members can
     * make strings saved earlier unreadable.
     */
    private void writeObject(final ObjectOutputStream stream) throws IOException {
        stream.writeObject(cookie.getName());
        stream.writeObject(cookie.getValue());
        stream.writeObject(cookie.getComment());
        stream.writeObject(cookie.getCommentURL());
        stream.writeBoolean(cookie.getDiscard());
        stream.writeObject(cookie.getDomain());
        stream.writeLong(cookie.getMaxAge());
        stream.writeObject(cookie.getPath());
        stream.writeObject(cookie.getPortlist());
        stream.writeBoolean(cookie.getSecure());
        stream.writeInt(cookie.getVersion());
    }

    public HttpCookie getCookie() {
        return cookie;
    }
}
