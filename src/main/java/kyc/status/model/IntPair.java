/*
 * A mutable pair of two public ints, with no equality or hashing of its own.
 */
package kyc.status.model;

public class IntPair {
    public int first, second;

    public IntPair(int first, int second){
        this.first = first;
        this.second = second;
    }
}
