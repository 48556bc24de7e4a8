/*
 * Contract for a native page hosted in SdkWebActivity; in UlvPageController, show sets the
 * activity's content and close detaches it again.
 */
package cn.uc.gamesdk.view.controller;

/**
 * 在SdkWebActivity中显示的原生页面
 */
public interface PageController {

	public void show();

	public void close();
}
