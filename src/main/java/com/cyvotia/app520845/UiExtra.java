package com.cyvotia.app520845;

/**
 * Class contains keys of extrinsic data used in constructing UI objects.
 */
public final class UiExtra
{
    /**************************************************************************/
    /*** Public static fields *************************************************/
    /**************************************************************************/

    /**
     * The URL which is passed as an extrinsic data of an Activity or Dialog.
     */
    public static final String URL = "com.cyvotia.app520845.UiExtra.URL";

    /**
     * Boolean key for data allowing untrusted SSL certificates
     */
    public static final String ALLOW_UNTRUSTED_SSL_CERTIFICATES = "com.cyvotia.app520845.UiExtra.ALLOW_UNTRUSTED_SSL_CERTIFICATES";

    /**************************************************************************/
    /*** Private constructor **************************************************/
    /**************************************************************************/
    private UiExtra()
    {
    }
}
