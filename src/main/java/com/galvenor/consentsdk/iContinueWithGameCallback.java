package com.galvenor.consentsdk;

/**
 * Handed in by the game: called once the consent flow lets the game go on.
 */
public interface iContinueWithGameCallback {
    /**
     * Takes no arguments, so the game is not told the consent outcome.
     */
    void continueWithGameCallback();
}
