/*
 * Shared by ConnectionRetsina and ConnectionSocket, whose readers split incoming text into
 * messages at these end characters.
 */
package EDU.cmu.CoABS.Grid.Logger;

//==========================================================================
//Connection Interface definitions
//==========================================================================
public interface Connection{

    /**
     * Each outgoing message is sent as a newline followed by this character.
     */
    static final char EOT_CHAR = '\004';
    static final char EOT_CHAR2 = '\r';
    static final char EOT_CHAR3 = '\n';


    public void sendString(String msg);
    public void stop();
    public void logout(String message);
}
