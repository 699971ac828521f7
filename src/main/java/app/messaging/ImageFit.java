/*
 * Declares two image fit modes, FIT_CENTER and CENTER_CROP, with no behavior of their own.
 */
package app.messaging;

public enum ImageFit
{
    FIT_CENTER,
    CENTER_CROP;
}
