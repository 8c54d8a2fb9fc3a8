/*
 * Lets a scene written against C-style OpenGL calls run on LWJGL. Subclasses implement the four
 * lifecycle callbacks that OpenGLView invokes, and from them call the protected gl methods on
 * whatever context is current. Data arrives as byte arrays in native order, usually built with
 * getByteArray, and each call copies the array into a direct buffer before passing it on. The
 * pointer calls keep their copy in a field, so glVertexPointer and glTexCoordPointer must come
 * before the draw that reads them, and a later pointer call replaces the earlier copy.
 */
package joglni;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import org.joml.Matrix4d;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import static org.lwjgl.system.MemoryUtil.memAddressSafe;

/** A scene for OpenGLView: its callbacks, and OpenGL calls on the current context taking native-order bytes. */
public abstract class OpenGLRenderer
{
	// OpenGL's own enum values.
	protected static final int GL_TEXTURE_2D = 0x0DE1, GL_TEXTURE_MIN_FILTER = 0x2801, GL_TEXTURE_MAG_FILTER = 0x2800,
		GL_TEXTURE_WRAP_S = 0x2802, GL_TEXTURE_WRAP_T = 0x2803, GL_NEAREST = 0x2600, GL_LINEAR = 0x2601, GL_REPEAT = 0x2901,
		GL_CLAMP_TO_EDGE = 0x812F, GL_RGBA8 = 0x8058, GL_RGBA = 0x1908, GL_FLOAT = 0x1406,
		GL_UNSIGNED_INT = 0x1405, GL_ARRAY_BUFFER = 0x8892, GL_ELEMENT_ARRAY_BUFFER = 0x8893,
		GL_STATIC_DRAW = 0x88E4, GL_COLOR_BUFFER_BIT = 0x4000, GL_DEPTH_BUFFER_BIT = 0x0100,
		GL_MODELVIEW = 0x1700, GL_PROJECTION = 0x1701, GL_DEPTH_TEST = 0x0B71, GL_CULL_FACE = 0x0B44,
		GL_VERTEX_ARRAY = 0x8074, GL_TEXTURE_COORD_ARRAY = 0x8078, GL_QUADS = 0x0007, GL_TRIANGLES = 0x0004;

	// Client arrays are read at draw time, so each pointer's copy is kept until the next call replaces it.
	private ByteBuffer vertexArray, texCoordArray, indexArray;

	/**
	 * Called once, after the context is made current; returning false makes OpenGLView.create21
	 * fail.
	 */
	public abstract boolean init();

	/**
	 * Called once per frame before the buffer swap, with the seconds since the previous frame.
	 */
	public abstract void render( float FrameTime );

	/**
	 * Called with the framebuffer size in pixels, once after init and again on each change.
	 */
	public abstract void resize( int width, int height );

	/**
	 * Called by OpenGLView.destroy, and only when a window was created.
	 */
	public abstract void destroy();

	protected static byte[] getByteArray( float[] values )
	{
		// Each float takes four bytes in native order, so three floats give a 12-byte array; the
		// float view writes through to the backing array that is returned.
		ByteBuffer bytes = ByteBuffer.allocate( values.length * 4 ).order( ByteOrder.nativeOrder() );
		bytes.asFloatBuffer().put( values );
		return bytes.array();
	}

	protected static byte[] getByteArray( int[] values )
	{
		// Ints use the same four-byte native-order layout, as index data for GL_UNSIGNED_INT
		// needs.
		ByteBuffer bytes = ByteBuffer.allocate( values.length * 4 ).order( ByteOrder.nativeOrder() );
		bytes.asIntBuffer().put( values );
		return bytes.array();
	}

	// OpenGL reads only native memory, so arrays are copied into a direct buffer.
	private static ByteBuffer direct( byte[] bytes )
	{
		// flip sets the limit to the copied length and the position to zero, so the whole array is
		// seen; null stays null, which the pointer methods turn into address zero.
		return bytes == null ? null : BufferUtils.createByteBuffer( bytes.length ).put( bytes ).flip();
	}

	protected void glGenTextures( int n, int[] textures )
	{
		// LWJGL fills every element of the array it is given, so a fresh array of exactly n is
		// used and then copied into the caller's array, which must hold at least n entries.
		int[] names = new int[ n ];
		GL11.glGenTextures( names );
		System.arraycopy( names, 0, textures, 0, n );
	}

	protected void glDeleteTextures( int n, int[] textures )
	{
		// Only the first n names are deleted, even if the array is longer.
		GL11.glDeleteTextures( Arrays.copyOf( textures, n ) );
	}

	protected void glBindTexture( int target, int texture )
	{
		GL11.glBindTexture( target, texture );
	}

	protected void glTexParameteri( int target, int name, int param )
	{
		GL11.glTexParameteri( target, name, param );
	}

	protected void glTexImage2D( int target, int level, int internalFormat, int width, int height, int border,
		int format, int type, byte[] pixels )
	{
		// Null pixels pass a null buffer, which allocates the texture without uploading data.
		GL11.glTexImage2D( target, level, internalFormat, width, height, border, format, type, direct( pixels ) );
	}

	protected void glGenBuffers( int n, int[] buffers )
	{
		int[] names = new int[ n ];
		GL15.glGenBuffers( names );
		System.arraycopy( names, 0, buffers, 0, n );
	}

	protected void glDeleteBuffers( int n, int[] buffers )
	{
		GL15.glDeleteBuffers( Arrays.copyOf( buffers, n ) );
	}

	protected void glBindBuffer( int target, int buffer )
	{
		GL15.glBindBuffer( target, buffer );
	}

	protected void glBufferData( int target, int size, byte[] data, int usage )
	{
		// Only the first size bytes are uploaded; a size larger than the array makes limit throw
		// an IllegalArgumentException.
		GL15.glBufferData( target, direct( data ).limit( size ), usage );
	}

	protected void glClear( int mask )
	{
		GL11.glClear( mask );
	}

	protected void glViewport( int x, int y, int width, int height )
	{
		GL11.glViewport( x, y, width, height );
	}

	protected void glMatrixMode( int mode )
	{
		GL11.glMatrixMode( mode );
	}

	protected void glLoadIdentity()
	{
		GL11.glLoadIdentity();
	}

	protected void glRotatef( float angle, float x, float y, float z )
	{
		GL11.glRotatef( angle, x, y, z );
	}

	protected void gluLookAt( double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ,
		double upX, double upY, double upZ )
	{
		// The look-at matrix is multiplied onto the current matrix, not loaded, so the matrix is
		// usually reset with glLoadIdentity first; get writes it column-major, the order
		// glMultMatrixd reads.
		GL11.glMultMatrixd( new Matrix4d().setLookAt( eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ )
			.get( new double[ 16 ] ) );
	}

	protected void gluPerspective( float fovy, float aspect, float zNear, float zFar )
	{
		// fovy is in degrees, as in gluPerspective, while JOML takes radians: 45 becomes about
		// 0.785.
		GL11.glMultMatrixd( new Matrix4d().setPerspective( Math.toRadians( fovy ), aspect, zNear, zFar )
			.get( new double[ 16 ] ) );
	}

	protected void glEnable( int cap )
	{
		GL11.glEnable( cap );
	}

	protected void glDisable( int cap )
	{
		GL11.glDisable( cap );
	}

	protected void glEnableClientState( int array )
	{
		GL11.glEnableClientState( array );
	}

	protected void glDisableClientState( int array )
	{
		GL11.glDisableClientState( array );
	}

	// With no array the offset is into the bound buffer; otherwise it is into the array.
	protected void glVertexPointer( int size, int type, int stride, byte[] pointer, int offset )
	{
		vertexArray = direct( pointer );
		// memAddressSafe gives 0 for null, so a null array with offset 12 passes 12, a byte offset
		// into the bound GL_ARRAY_BUFFER.
		GL11.nglVertexPointer( size, type, stride, memAddressSafe( vertexArray ) + offset );
	}

	protected void glTexCoordPointer( int size, int type, int stride, byte[] pointer, int offset )
	{
		texCoordArray = direct( pointer );
		GL11.nglTexCoordPointer( size, type, stride, memAddressSafe( texCoordArray ) + offset );
	}

	protected void glDrawArrays( int mode, int first, int count )
	{
		GL11.glDrawArrays( mode, first, count );
	}

	// With no array the indices come from the bound element buffer, from its start.
	protected void glDrawElements( int mode, int count, int type, byte[] indices )
	{
		indexArray = direct( indices );
		// count and type must fit the array's bytes: 6 GL_UNSIGNED_INT indices need 24 bytes.
		GL11.nglDrawElements( mode, count, type, memAddressSafe( indexArray ) );
	}
}
