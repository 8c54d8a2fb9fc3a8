/*
 * Owns one GLFW window with its OpenGL 2.1 context and drives the renderer through it. create21
 * sets up GLFW, the hidden window, the context, the renderer's init and its first resize. show
 * then reveals the window, mainLoop renders until the window is asked to close, and destroy
 * releases everything, in that order. GLFW errors are collected in errorLog for the caller to read
 * after a failure.
 */
package joglni;

import java.util.StringJoiner;
import javax.swing.JOptionPane;
import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.system.MemoryUtil.NULL;

/** A GLFW window with an OpenGL context, driving an OpenGLRenderer. */
public final class OpenGLView
{
	private final OpenGLRenderer renderer;
	private final StringJoiner errorLog = new StringJoiner( "\n" );
	private long window = NULL;

	public OpenGLView( OpenGLRenderer renderer )
	{
		this.renderer = renderer;
	}

	public boolean create21( String title, int width, int height, int samples )
	{
		// GLFW reports why a call failed only through this callback, so its text is kept for getErrorLog.
		glfwSetErrorCallback( ( error, description ) -> errorLog.add( GLFWErrorCallback.getDescription( description ) ) );
		if ( !glfwInit() )
			return false;
		// Kept hidden until show, so nothing appears before the renderer is ready or when creation
		// fails.
		glfwWindowHint( GLFW_VISIBLE, GLFW_FALSE );
		glfwWindowHint( GLFW_CONTEXT_VERSION_MAJOR, 2 );
		glfwWindowHint( GLFW_CONTEXT_VERSION_MINOR, 1 );
		glfwWindowHint( GLFW_SAMPLES, samples );
		window = glfwCreateWindow( width, height, title, NULL, NULL );
		if ( window == NULL )
			return false;
		// The context must be current and its capabilities loaded before init, since the
		// renderer's GL calls run on the current context.
		glfwMakeContextCurrent( window );
		GL.createCapabilities();
		if ( !renderer.init() )
			return false;
		int[] framebufferWidth = new int[ 1 ], framebufferHeight = new int[ 1 ];
		// The framebuffer size is in pixels and can differ from the requested width and height, so
		// the renderer is given that size.
		glfwGetFramebufferSize( window, framebufferWidth, framebufferHeight );
		renderer.resize( framebufferWidth[ 0 ], framebufferHeight[ 0 ] );
		glfwSetFramebufferSizeCallback( window, ( handle, newWidth, newHeight ) -> renderer.resize( newWidth, newHeight ) );
		return true;
	}

	public void show( boolean maximized )
	{
		if ( maximized )
			glfwMaximizeWindow( window );
		glfwShowWindow( window );
	}

	public void mainLoop()
	{
		double last = glfwGetTime();
		while ( !glfwWindowShouldClose( window ) )
		{
			double now = glfwGetTime();
			// Seconds since the previous frame; the first frame gets only the time since the loop
			// started.
			renderer.render( (float) ( now - last ) );
			last = now;
			glfwSwapBuffers( window );
			// Events, including framebuffer resizes and close requests, are handled after the
			// swap, so a resize reaches the renderer before the next render.
			glfwPollEvents();
		}
	}

	public void displayMessage( String title, String text )
	{
		JOptionPane.showMessageDialog( null, text, title, JOptionPane.ERROR_MESSAGE );
	}

	public String getErrorLog()
	{
		return errorLog.toString();
	}

	// Safe after a failed create21: only what was made is released.
	public void destroy()
	{
		if ( window != NULL )
		{
			// Runs whenever a window exists, including after init returned false.
			renderer.destroy();
			Callbacks.glfwFreeCallbacks( window );
			glfwDestroyWindow( window );
		}
		glfwTerminate();
		// Clearing the callback returns the one set in create21, which holds native memory and
		// must be freed.
		GLFWErrorCallback errorCallback = glfwSetErrorCallback( null );
		if ( errorCallback != null )
			errorCallback.free();
	}
}
