/*
 * Adapts the SelectPhoto singleton to a platform-facing API. The select methods forward to it with
 * their compress value, and its result callbacks come back here and are relayed to eventCallback.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.SelectPhoto.SelectPhoto;

public class SelectPhotoPlatform implements SelectPhoto.PhotoCallback{

    private static SelectPhotoPlatform instance = null;

    /**
     * The first call also registers the new instance as SelectPhoto's listener, so results reach
     * this class only after Instance has been called once.
     */
    public static SelectPhotoPlatform Instance()
    {
        if(null == instance)
        {
            instance = new SelectPhotoPlatform();
            SelectPhoto.getInstance().listener = instance;
        }

        return instance;
    }

    public SelectPhotoPlatformEvent eventCallback;

    public boolean HasCamera()
    {
        return SelectPhoto.getInstance().hasCamera();
    }

    public void SelectPhoto(float compress)
    {
        SelectPhoto.getInstance().selectPhoto(compress);
    }

    public void SelectPhotoFromGallery(float compress)
    {
        SelectPhoto.getInstance().selectFromLibrary(compress);
    }

    public void SelectPhotoFromCamera(float compress)
    {
        SelectPhoto.getInstance().selectFromCamera(compress);
    }

    @Override
    public void doEventSucceeded(byte[] data)
    {
        // Each relay is dropped silently while eventCallback is null.
        if(null != eventCallback)
            eventCallback.doEventSucceeded(data);
    }

    @Override
    public void doEventUserCancel()
    {
        if(null != eventCallback)
            eventCallback.doEventUserCancel();
    }

    @Override
    public void doEventFailed(String errMsg)
    {
        if(null != eventCallback)
        {
            // Only error strings 1, 2 and 4 are relayed; any other string drops the failure with
            // no notification.
            switch(errMsg)
            {
                case "1": eventCallback.doEventNotFoundCameraApp(); break;
                case "2": eventCallback.doEventIOException(); break;
                case "4": eventCallback.doEventOtherError(); break;
            }
        }
    }

    public interface SelectPhotoPlatformEvent{
        public void doEventSucceeded(byte[] imgData);
        public void doEventUserCancel();
        public void doEventNotFoundCameraApp();
        public void doEventIOException();
        public void doEventOtherError();
    }
}
