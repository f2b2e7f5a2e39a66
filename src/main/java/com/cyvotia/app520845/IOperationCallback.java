package com.cyvotia.app520845;

/**
 * This interface is used by operations running in the areas controlled by the
 * controller.
 */
public interface IOperationCallback
{
    /**************************************************************************/
    /*** Public methods *******************************************************/
    /**************************************************************************/

    /**
     * This method is called in case of the operation is successfully completed.
     */
    void onOperationSucceeded();

    /**
     * This method is called in case of the operation is failed with some error.
     * @param errorCode - code of the error.
     */
    void onOperationFailed(int errorCode);
}
