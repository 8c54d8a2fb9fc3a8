/*
 * Runs the real scene through OpenGLView in a visible window and checks results from inside the
 * render callback, where the context is current. The checks cover pixel colours before and after a
 * turn, the viewport after a resize, and the failure path when no window can be made. Scene wraps
 * the scene to count frames, add up frame times, record destroy and end the loop once a test's
 * predicate says so.
 */
import static org.junit.Assert.*;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;

import java.util.function.IntPredicate;
import joglni.OpenGLRenderer;
import joglni.OpenGLView;
import org.junit.Test;

public final class OpenGLViewTest
{
	/** The real scene, run until the test's check after a frame says stop; the second frame turns it 8 units. */
	private static final class Scene extends OpenGLRenderer
	{
		private final MyOpenGLRenderer scene = new MyOpenGLRenderer();
		private final IntPredicate stop;
		private int frame;
		private float time;
		private boolean destroyed;

		Scene( IntPredicate stop )
		{
			this.stop = stop;
		}

		public boolean init()
		{
			return scene.init();
		}

		public void render( float FrameTime )
		{
			time += FrameTime;
			// Only frame 1 passes 8, so the scene turns once, by exactly that amount.
			scene.render( frame == 1 ? 8 : 0 );
			// The predicate sees the frame number before the increment, so stopping at 2 means
			// frames 0, 1 and 2 were drawn.
			if ( stop.test( frame++ ) )
				glfwSetWindowShouldClose( glfwGetCurrentContext(), true );
		}

		public void resize( int width, int height )
		{
			scene.resize( width, height );
		}

		public void destroy()
		{
			destroyed = true;
			scene.destroy();
		}
	}

	// As the program runs it: create, show, loop until closed, destroy.
	private static void run( Scene scene )
	{
		OpenGLView view = new OpenGLView( scene );
		assertTrue( view.getErrorLog(), view.create21( "test", 800, 600, 4 ) );
		view.show( false );
		long start = System.nanoTime();
		view.mainLoop();
		// The view's frame times are seconds: together no more than the loop took.
		assertTrue( scene.time > 0 && scene.time <= ( System.nanoTime() - start ) / 1e9 );
		view.destroy();
		assertTrue( scene.destroyed );
	}

	// Red, green and blue of a pixel, counted from the lower left.
	private static int[] rgb( int x, int y )
	{
		int[] pixel = new int[ 1 ];
		glReadPixels( x, y, 1, 1, GL_RGBA, GL_UNSIGNED_BYTE, pixel );
		// The four bytes read land in one int; the lowest byte is taken as red, the next as green
		// and the third as blue, and alpha is dropped.
		return new int[] { pixel[ 0 ] & 0xff, pixel[ 0 ] >> 8 & 0xff, pixel[ 0 ] >> 16 & 0xff };
	}

	@Test
	public void drawsTheGradientQuadAndTurnsIt()
	{
		int[][][] seen = new int[ 3 ][][];
		// The angle grows after a frame is drawn, so the second frame's turn shows in the third.
		run( new Scene( frame ->
		{
			// The centre of the 800x600 window, its lower-left corner, and a point up and to the
			// right of the centre.
			seen[ frame ] = new int[][] { rgb( 400, 300 ), rgb( 0, 0 ), rgb( 550, 450 ) };
			return frame == 2;
		} ) );
		int[] centre = seen[ 0 ][ 0 ];
		assertTrue( centre[ 0 ] > 100 && centre[ 0 ] < 160 && centre[ 1 ] > 100 && centre[ 1 ] < 160 );
		assertArrayEquals( new int[] { 0, 0, 0 }, seen[ 0 ][ 1 ] );
		// The quad's upper right: yellow, then the lower right's red once turned 90 degrees.
		assertTrue( seen[ 0 ][ 2 ][ 0 ] > 200 && seen[ 0 ][ 2 ][ 1 ] > 200 );
		assertTrue( seen[ 2 ][ 2 ][ 0 ] > 200 && seen[ 2 ][ 2 ][ 1 ] < 50 );
	}

	@Test
	public void followsTheWindowsSize()
	{
		int[] viewport = new int[ 4 ];
		run( new Scene( frame ->
		{
			if ( frame == 0 )
				glfwSetWindowSize( glfwGetCurrentContext(), 400, 300 );
			glGetIntegerv( GL_VIEWPORT, viewport );
			// The 1000-frame limit ends the loop if the resize never arrives, and the assertion
			// below then fails.
			return viewport[ 2 ] == 400 || frame == 1000;
		} ) );
		assertArrayEquals( new int[] { 0, 0, 400, 300 }, viewport );
	}

	@Test
	public void zeroSizeFailsWithTheWindowSystemsError()
	{
		Scene scene = new Scene( frame -> true );
		OpenGLView view = new OpenGLView( scene );
		// Zero width makes glfwCreateWindow return no window, and GLFW's reason lands in the error
		// log.
		assertFalse( view.create21( "test", 0, 600, 4 ) );
		assertFalse( view.getErrorLog().isEmpty() );
		view.destroy();
		// No window and no init: nothing of the renderer's may be freed.
		assertFalse( scene.destroyed );
	}
}
