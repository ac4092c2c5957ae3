/*
 * Java side of a native recognition library: the InApp wrappers forward to native init and free,
 * and the recognition methods hand raw image bytes with their width and height to native code.
 */
package dalrato.containerrecog;

import dalrato.conpds.MainActivity;

public class CRecogEngine {
	public MainActivity mainAct;
	public CRecogEngine(MainActivity activity){
		mainAct = activity;
	}
	
	public void initEngineInApp()
	{
		initEngine();
	}
	
	public void freeEngineInApp()
	{
		freeEngine();
	}
	
	public native void initEngine();
	public native String doRecog(byte srcImg[], int width, int height, float ruler);
	public native String[] doMultiRecog(byte srcImg[], int width, int height, float ruler, float box[]);
	
	public native String doRecogToJSON(byte srcImg[], int width, int height);
	public native void freeEngine();
}
