/*
 * Progress fractions arrive first, then one final success or failure call.
 */
package utils;

/**
 * Callbacks of EpEditor; they arrive on the editor's worker thread.
 */
public interface OnEditorListener {

    void onSuccess();

    void onFailure();

    /** Fraction done, from 0 to 1. */
    void onProgress(float progress);
}
