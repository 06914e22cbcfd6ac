package com.kl.kitlocate.utilities.interfaces;

import com.kl.kitlocate.KitLocateInterface;

import java.util.ArrayList;

/**
 * Receives the server's answer to a push request sent through KLGeneralUtilities.sendPushRequest.
 */
@KitLocateInterface
public interface KLPushRequestResponse {

    /**
     * The request was accepted; the records are the server's reply.
     */
    @KitLocateInterface
    void approved(ArrayList<ArrayList<String>> results);

    @KitLocateInterface
    void denied();
}
