/*
 * Callbacks a host implements to receive entered text, check or fetch location, and update UI
 * flags.
 */
package com.fenvetia.signalfinder;

public interface OnInforComplete {

    public void inputInforComplete(String infor);

    public boolean checkSystemLocation();

    public void getDeviceLocation(boolean changeCenter);

    public void setAddrButtonEnable();

    public void setFirstRunFlag();

}
