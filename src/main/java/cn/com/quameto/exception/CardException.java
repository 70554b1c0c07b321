/*
 * Checked exception with only a message, declared by ApduTransport.transceive.
 */
package cn.com.quameto.exception;

public class CardException extends Exception {

    public CardException(String message) {
        super(message);
    }
}
