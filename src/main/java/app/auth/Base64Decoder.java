package app.auth;

/**
 * <p>
 * Base64Decoder.  Accepts the URL-safe alphabet as well as '+' and '/'.
 * </p>
 */

public final class Base64Decoder
{
    /**
     * Position equals the 6-bit value, so '-' and '_' decode to 62 and 63.
     */
    public static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    /**
     * Indexed by character code, so input bytes must lie in 0..127. Characters not listed, '='
     * included, decode as zero.
     */
    public static final byte[] decodeTable = new byte[128];
    static {
        for (int i = 0; i < 64; i++) {
            decodeTable[alphabet[i]] = (byte)i;
        }
        decodeTable['+'] = (byte)62; // Plus
        decodeTable['/'] = (byte)63; // Slash
    }




    /**
     * Output index is the input position minus completed groups (startOffset stays 0), so
     * characters 4..7 write bytes 3..5. Values 19, 22, 5, 46 give bytes 77, 97, 110.
     */
    public static byte[] decode(String base64EncodedString) {
        byte[] decodedBytes;
        int currentOctet; /* Position of the base64 character we're converting */
        int currentBit; /* Index of the current input character */
        int startOffset;
        int bytesBackToBeUsed;

        /* Allocate the buffer for the decoded bytes.  */
        decodedBytes = new byte[decodedLength(base64EncodedString)];

        // Set to the current character.
        currentOctet = 0;

        // Always 0.
        startOffset = 0;

        // Will be used to change how to index into the decoded byte array.
        bytesBackToBeUsed = 0;

        // Temporary buffer.
        byte[] tempCharBuffer = base64EncodedString.getBytes();

        // Loop through the buffer.
        for (currentBit = 0; currentBit < tempCharBuffer.length; currentBit++)
        {
            // First character of a group of four: the top six bits of the first byte.
            if ((currentBit%4) == 0 )
            {
                decodedBytes[currentOctet-(bytesBackToBeUsed-startOffset)] = (byte)(decodeTable[tempCharBuffer[currentBit] ] << 2);
            }

            // Get second set of bits for first byte.
            else if  ((currentBit%4) == 1 )
            {
                // Length checks drop bits past decodedLength, which is how padding characters add
                // no bytes.
                if (currentOctet-(bytesBackToBeUsed-startOffset)-1 < decodedBytes.length)
                {
                    decodedBytes[currentOctet-(bytesBackToBeUsed-startOffset)-1] |=  (byte)(decodeTable[tempCharBuffer[currentBit] ] >> 4);

                    if (currentOctet-(bytesBackToBeUsed-startOffset) < decodedBytes.length)
                    {
                        // Upper four bits of the next byte.
                        decodedBytes[currentOctet-(bytesBackToBeUsed-startOffset)] = (byte)(decodeTable[tempCharBuffer[currentBit] ] << 4 );
                    }
                }
            }

            // Get third set of bits for second byte.
            else if ((currentBit%4) == 2 )
            {

                if (currentOctet-(bytesBackToBeUsed-startOffset)-1 < decodedBytes.length)
                {
                    // Place second four bits for second byte.
                    decodedBytes[currentOctet-(bytesBackToBeUsed-startOffset)-1] |= (byte)(decodeTable[tempCharBuffer[currentBit] ] >>> 2);

                    if (currentOctet-(bytesBackToBeUsed-startOffset) < decodedBytes.length)
                    {
                        // Upper two bits of the third byte.
                        decodedBytes[currentOctet-(bytesBackToBeUsed-startOffset)] = (byte)(decodeTable[tempCharBuffer[currentBit] ] << 6 );
                    }
                }
            }

            // Get fourth set of bits for the third byte.
            else if ((currentBit%4) == 3 )
            {
                if (currentOctet-(bytesBackToBeUsed-startOffset)-1 < decodedBytes.length)
                {
                    // Place last 6 bits for the third byte.
                    decodedBytes[currentOctet-(bytesBackToBeUsed-startOffset)-1] |= (byte)(decodeTable[tempCharBuffer[currentBit] ]);

                    // Four characters give three bytes, so shift the output index back by one.
                    bytesBackToBeUsed++;
                }
            }

            // Increment the position in the encoded array
            currentOctet++;

        }

        decodedLength(base64EncodedString);
        return decodedBytes;

    } // end decode()


    /**
     * Non-empty input needs at least two characters. Length 8 gives 4 bytes with "==", 5 with one
     * "=", and 6 without padding.
     */
    public static int decodedLength(String base64EncodedString) {
        int len = base64EncodedString.length();

        if (len == 0) {
            return 0;
        }

        if (base64EncodedString.charAt(len-2) == '=')
        {
            return ((len-2)*3)/4;
        }

        if (base64EncodedString.charAt(len-1) == '=')
        {
            return ((len-1)*3)/4;
        }

        /* No padding */
        return (len*3)/4;
    }

}
