/*
 * Forwards the camera check and photo selection from the camera, the gallery or either to the
 * SelectPhoto singleton, passing the compress value unchanged.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.SelectPhoto.SelectPhoto;

public class SelectPhotoBridge {
	public boolean HasCamera(){
		return SelectPhoto.getInstance().hasCamera();
	}
	public void SelectPhotoFromCamera(float Compress){
		SelectPhoto.getInstance().selectFromCamera(Compress);
	}
	public void SelectPhotoFromGallery(float compress){
		SelectPhoto.getInstance().selectFromLibrary(compress);
	}
	public void SelectPhoto(float Compress){
		SelectPhoto.getInstance().selectPhoto(Compress);
	}
}
