// Stand-in for the adbrix tracer SDK (outside ad service): the host's toast style settings
// (0 = unset, alpha -1 = unset).
package com.igaworks.adbrixtracersdk.interfaces;

public class ADBrixTracerStyler {
	public static ToastPopup toastPopup = new ToastPopup();

	public static class ToastPopup {
		public double toast_width, positionX, positionY, popup_message_height;
		public int alpha = -1, toast_duration, title_gravity, toastIconImage;
	}
}
