/*
 * Sets up and draws a textured quad that spins about the view axis. init makes a 16×16 gradient
 * texture, three vertex buffers (positions, texture coordinates, and both interleaved) and an
 * index buffer. render picks one vertex source and one draw call through fixed selector constants,
 * turns off again what it turned on, and advances the rotation by frame time. resize rebuilds the
 * projection, and destroy deletes the texture and buffers that init generated. init must run
 * before render, since render binds the names init filled in.
 */
import joglni.OpenGLRenderer;

public final class MyOpenGLRenderer extends OpenGLRenderer
{
	private final int[] textures = new int[1];
	private final int[] arrayBuffers = new int[3];
	private final int[] elementArrayBuffers = new int[1];
	/**
	 * Byte copies are kept after init because the client-array vertex sources and the client-side
	 * index draw read them again on every render.
	 */
	private byte[] vertices;
	private byte[] texcoords;
	private byte[] data;
	private byte[] indices;
	/**
	 * Rotation in degrees about the z axis, growing with elapsed frame time.
	 */
	private float angle = 0.0f;

	@Override
	public boolean init()
	{
		glGenTextures( textures.length, textures );

		float[] pixels = new float[ 16 * 16 * 4 ];
		for ( int y = 0; y < 16; ++y )
			for ( int x = 0; x < 16; ++x )
			{
				// Four floats per texel, row by row: x=15, y=0 gives i=60, a texel with red 1 and
				// green 0, so red grows along x and green along y.
				int i = (y * 16 + x) * 4;
				pixels[ i + 0 ] = x / 15.0f;
				pixels[ i + 1 ] = y / 15.0f;
				pixels[ i + 2 ] = 0.0f;
				pixels[ i + 3 ] = 1.0f;
			}

		glBindTexture( GL_TEXTURE_2D, textures[ 0 ] );
		// Texture filtering mode: 1 = nearest/repeat, 2 = linear/clamp
		final int filterMode = 1;
		if ( filterMode == 1 )
		{
			glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST );
			glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST );
			glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT );
			glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT );
		}
		else if ( filterMode == 2 )
		{
			glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR );
			glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR );
			glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE );
			glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE );
		}
		// Source pixels are given as GL_FLOAT RGBA, and GL converts them to the 8-bit-per-channel
		// internal format.
		glTexImage2D( GL_TEXTURE_2D, 0, GL_RGBA8, 16, 16, 0, GL_RGBA, GL_FLOAT, getByteArray(pixels) );
		// Unbinding leaves no texture bound, so later texture calls cannot change this one.
		glBindTexture( GL_TEXTURE_2D, 0 );
		
		glGenBuffers( arrayBuffers.length, arrayBuffers );
		
		float[] vertices = new float[] {
			-0.5f, -0.5f, 0.0f,
			0.5f, -0.5f, 0.0f,
			0.5f, 0.5f, 0.0f,
			-0.5f, 0.5f, 0.0f
		};
		this.vertices = getByteArray(vertices);
		glBindBuffer( GL_ARRAY_BUFFER, arrayBuffers[ 0 ] );
		glBufferData( GL_ARRAY_BUFFER, this.vertices.length, this.vertices, GL_STATIC_DRAW );
		glBindBuffer( GL_ARRAY_BUFFER, 0 );
		
		float[] texcoords = new float[] {
			0.0f, 0.0f,
			1.0f, 0.0f,
			1.0f, 1.0f,
			0.0f, 1.0f
		};
		this.texcoords = getByteArray(texcoords);
		glBindBuffer( GL_ARRAY_BUFFER, arrayBuffers[ 1 ] );
		glBufferData( GL_ARRAY_BUFFER, this.texcoords.length, this.texcoords, GL_STATIC_DRAW );
		glBindBuffer( GL_ARRAY_BUFFER, 0 );

		// Interleaved position (xyz) and texture coordinate (st) data
		float[] data = new float[] {
			-0.5f, -0.5f, 0.0f, 0.0f, 0.0f,
			0.5f, -0.5f, 0.0f, 1.0f, 0.0f,
			0.5f, 0.5f, 0.0f, 1.0f, 1.0f,
			-0.5f, 0.5f, 0.0f, 0.0f, 1.0f
		};
		this.data = getByteArray(data);
		glBindBuffer( GL_ARRAY_BUFFER, arrayBuffers[ 2 ] );
		glBufferData( GL_ARRAY_BUFFER, this.data.length, this.data, GL_STATIC_DRAW );
		glBindBuffer( GL_ARRAY_BUFFER, 0 );		
		
		glGenBuffers( elementArrayBuffers.length, elementArrayBuffers );
		// Two triangles, 0-1-2 and 2-3-0, both counter-clockwise as seen from the camera at z=2,
		// so they survive back-face culling under GL's default front-face setting.
		int[] indices = new int[] { 0, 1, 2, 2, 3, 0 };
		this.indices = getByteArray(indices);
		glBindBuffer( GL_ELEMENT_ARRAY_BUFFER, elementArrayBuffers[ 0 ] );
		glBufferData( GL_ELEMENT_ARRAY_BUFFER, this.indices.length, this.indices, GL_STATIC_DRAW );
		glBindBuffer( GL_ELEMENT_ARRAY_BUFFER, 0 );

		return true;
	}

	@Override
	public void render(float FrameTime)
	{
		glClear( GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT );

		glMatrixMode( GL_MODELVIEW );
		glLoadIdentity();
		gluLookAt( 0.0, 0.0, 2.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0 );

		glEnable( GL_DEPTH_TEST );
		glEnable( GL_CULL_FACE );

		// The rotation is applied after the look-at, so the quad turns about its own centre on the
		// z axis.
		glRotatef( angle, 0.0f, 0.0f, 1.0f );
		glEnable( GL_TEXTURE_2D );
		glBindTexture( GL_TEXTURE_2D, textures[ 0 ] );
		
		glEnableClientState( GL_VERTEX_ARRAY );
		glEnableClientState( GL_TEXTURE_COORD_ARRAY );

		// Vertex source: 1/2 = client arrays (separate/interleaved), 3/4 = buffer objects (separate/interleaved)
		final int vertexSource = 4;
		if ( vertexSource == 1 )
		{
			glVertexPointer( 3, GL_FLOAT, 0, vertices, 0 );
			glTexCoordPointer( 2, GL_FLOAT, 0, texcoords, 0 );
		}
		else if ( vertexSource == 2 )
		{
			// A stride of 20 bytes is five floats per vertex, and texture coordinates start 12
			// bytes (three floats) into each vertex.
			glVertexPointer( 3, GL_FLOAT, 20, data, 0 );
			glTexCoordPointer( 2, GL_FLOAT, 20, data, 12 );
		}
		else if ( vertexSource == 3 )
		{
			glBindBuffer( GL_ARRAY_BUFFER, arrayBuffers[ 0 ] );
			// With a buffer bound, null means offset 0 into that buffer; the binding is captured
			// at this call, so unbinding afterwards keeps the pointer valid.
			glVertexPointer( 3, GL_FLOAT, 0, null, 0 );
			glBindBuffer( GL_ARRAY_BUFFER, arrayBuffers[ 1 ] );
			glTexCoordPointer( 2, GL_FLOAT, 0, null, 0 );
			glBindBuffer( GL_ARRAY_BUFFER, 0 );
		}
		else if ( vertexSource == 4 )
		{
			glBindBuffer( GL_ARRAY_BUFFER, arrayBuffers[ 2 ] );
			glVertexPointer( 3, GL_FLOAT, 20, null, 0 );
			glTexCoordPointer( 2, GL_FLOAT, 20, null, 12 );
			glBindBuffer( GL_ARRAY_BUFFER, 0 );
		}

		if ( vertexSource >= 1 && vertexSource <= 4 )
		{
			// Draw call: 1 = arrays, 2 = client-side indices, 3 = index buffer object
			final int drawCall = 3;
			if ( drawCall == 1 )
				glDrawArrays( GL_QUADS, 0, 4 );
			else if ( drawCall == 2 )
				glDrawElements( GL_TRIANGLES, 6, GL_UNSIGNED_INT, indices );
			else if ( drawCall == 3 )
			{
				// The index buffer must stay bound through the draw, because null then means
				// offset 0 into it.
				glBindBuffer( GL_ELEMENT_ARRAY_BUFFER, elementArrayBuffers[ 0 ] );
				glDrawElements( GL_TRIANGLES, 6, GL_UNSIGNED_INT, null );
				glBindBuffer( GL_ELEMENT_ARRAY_BUFFER, 0 );
			}
		}

		// Turning these off again means nothing enabled for this quad carries into the next frame
		// or into other drawing.
		glDisableClientState( GL_TEXTURE_COORD_ARRAY );
		glDisableClientState( GL_VERTEX_ARRAY );
		
		glBindTexture( GL_TEXTURE_2D, 0 );
		glDisable( GL_TEXTURE_2D );

		glDisable( GL_CULL_FACE );
		glDisable( GL_DEPTH_TEST );

		// At FrameTime 1.0 the angle grows by 11.25, which makes a full turn after 32 units of
		// frame time.
		angle += 11.25f * FrameTime;
	}

	@Override
	public void resize( int width, int height )
	{
		glViewport( 0, 0, width, height );
	   	glMatrixMode( GL_PROJECTION );
	   	glLoadIdentity();
	   	// 45° vertical field of view, with the aspect taken from the window size (800×600 gives
	   	// about 1.33), a near plane at 0.125 and a far plane at 512.
	   	gluPerspective( 45.0f, (float) width / height, 0.125f, 512.0f );
	}

	@Override
	public void destroy()
	{
		// Deletes the names generated in init, using the same array lengths.
		glDeleteTextures( textures.length, textures );
		glDeleteBuffers( arrayBuffers.length, arrayBuffers );
		glDeleteBuffers( elementArrayBuffers.length, elementArrayBuffers );
	}
}
