// Stand-in for barcodescanner-zbar 1.9.8's me.dm7.barcodescanner.zbar.Result (me.dm7.barcodescanner:zbar,
// whose ZBar decoder is native code that does not load on a JVM): called members only. A scanned code's text.
package me.dm7.barcodescanner.zbar;

public class Result {
    private String contents;

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
