/*
 * Creates an OpenGL view around MyOpenGLRenderer, runs its main loop if creation succeeds or shows
 * the error log otherwise, and destroys the view in both cases.
 */
import joglni.OpenGLView;

public final class FirstJOGLNIApplication
{
	public static void main( String[] args )
	{
		String appName = "First JOGLNI application";
		OpenGLView openGLView = new OpenGLView(new MyOpenGLRenderer());
		if ( openGLView.create21(appName, 800, 600, 4) )
		{
			openGLView.show( false );
			openGLView.mainLoop();
		}
		else
		{
			openGLView.displayMessage(appName, openGLView.getErrorLog());
		}
		openGLView.destroy();
	}
}
