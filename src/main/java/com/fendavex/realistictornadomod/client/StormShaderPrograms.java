/*
 * Builds and owns the GL resources for the volumetric storm passes: three shader programs that
 * share one vertex shader, a full-screen quad, and a 64×64×64 noise texture. initialize() loads
 * GLSL sources from the classpath, compiles and links each program, then builds the quad and the
 * noise. Any RuntimeException during that tears everything down and latches the failed flag, so
 * later calls return false without retrying until reload(). Callers fetch programs through the
 * accessors, call use() before setting uniforms through the Program setters, and draw with
 * drawQuad(). Every method here issues GL calls, so each needs a current GL context.
 */
package com.fendavex.realistictornadomod.client;

import com.fendavex.realistictornadomod.fendavex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

final class StormShaderPrograms {

    /**
     * Scratch buffer of 16 floats handed to every Program, so each 4x4 matrix upload reuses it
     * instead of allocating; it is filled and consumed within a single matrix() call.
     */
    private final FloatBuffer matrixBuffer = BufferUtils.createFloatBuffer(16);

    private Program volume;

    private Program temporal;

    private Program composite;

    /**
     * -1 means no object exists; cleanup() and ready() test for values above zero.
     */
    private int vao = -1;

    private int vbo = -1;

    private int noiseTexture = -1;

    /**
     * Set by a failed initialize() so later calls return false at once instead of retrying the
     * build on each call; only reload() clears it.
     */
    private boolean failed;

    /**
     * Returns true without work once ready. Programs are built in the order volume, temporal,
     * composite. If any step throws, cleanup() deletes whatever was already made, so no half-built
     * state survives.
     */
    boolean initialize() {
        if (ready()) {
            return true;
        }

        if (failed) {
            return false;
        }

        try {
            volume = build("storm_volume.vsh", "storm_volume.fsh");
            temporal = build("storm_volume.vsh", "storm_temporal.fsh");
            composite = build("storm_volume.vsh", "storm_composite.fsh");
            createQuad();
            createNoise();

            fendavex.LOGGER.info("Volumetric supercell shaders initialized");
            return true;
        } catch (RuntimeException exception) {
            fendavex.LOGGER.error("Volumetric storms disabled because shader setup failed", exception);
            cleanup();
            failed = true;
            return false;
        }
    }

    /**
     * noiseTexture is not checked here. createNoise() runs after createQuad(), and a throw there
     * goes through cleanup(), which resets vao, so vao > 0 together with the programs means setup
     * finished.
     */
    boolean ready() {
        return volume != null && temporal != null && composite != null && vao > 0;
    }

    boolean failed() {
        return failed;
    }

    Program volume() {
        return volume;
    }

    Program temporal() {
        return temporal;
    }

    Program composite() {
        return composite;
    }

    int noiseTexture() {
        return noiseTexture;
    }

    /**
     * Six vertices form the two triangles built in createQuad(). The VAO carries the attribute
     * layout, so no buffer needs binding here, but the caller must already have a program in use.
     */
    void drawQuad() {
        GL30.glBindVertexArray(vao);
        GL30.glDrawArrays(GL11.GL_TRIANGLES, 0, 6);
        GL30.glBindVertexArray(0);
    }

    /**
     * Frees every resource and clears the failure latch, so the next initialize() rebuilds from
     * the current shader resources.
     */
    void reload() {
        cleanup();
        failed = false;
    }

    /**
     * Works on a partly built state: each object is deleted only if it exists. Every handle is
     * reset to null or -1, so ready() returns false afterwards.
     */
    void cleanup() {
        if (volume != null) {
            volume.delete();
        }

        if (temporal != null) {
            temporal.delete();
        }

        if (composite != null) {
            composite.delete();
        }

        volume = null;
        temporal = null;
        composite = null;

        if (vbo > 0) {
            GL30.glDeleteBuffers(vbo);
        }

        if (vao > 0) {
            GL30.glDeleteVertexArrays(vao);
        }

        vbo = -1;
        vao = -1;

        if (noiseTexture > 0) {
            GL11.glDeleteTextures(noiseTexture);
        }

        noiseTexture = -1;
    }

    /**
     * Compiles both stages, links them and returns a wrapper. If the fragment stage fails, the
     * already compiled vertex shader is deleted before rethrowing. Attribute locations 0 and 1 are
     * bound before linking because GL applies glBindAttribLocation only at link time; they must
     * match the indices used in createQuad().
     */
    private Program build(String vertex, String fragment) {
        int vertexShader = compile(GL20.GL_VERTEX_SHADER, load(vertex));
        int fragmentShader;

        try {
            fragmentShader = compile(GL20.GL_FRAGMENT_SHADER, load(fragment));
        } catch (RuntimeException exception) {
            GL20.glDeleteShader(vertexShader);
            throw exception;
        }

        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertexShader);
        GL20.glAttachShader(program, fragmentShader);
        GL20.glBindAttribLocation(program, 0, "Position");
        GL20.glBindAttribLocation(program, 1, "UV0");
        GL20.glLinkProgram(program);
        // Deleting after the link only flags the shaders; GL frees them when the program itself is
        // deleted.
        GL20.glDeleteShader(vertexShader);
        GL20.glDeleteShader(fragmentShader);

        // A failed link deletes the program and throws with the driver's info log, which
        // initialize() catches and logs.
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
            String log = GL20.glGetProgramInfoLog(program);
            GL20.glDeleteProgram(program);
            throw new IllegalStateException("Shader link failed: " + log);
        }

        return new Program(program, matrixBuffer);
    }

    /**
     * Returns the shader handle on success. On a compile error the shader is deleted and its info
     * log goes into the exception message.
     */
    private static int compile(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);

        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException("Shader compile failed: " + log);
        }

        return shader;
    }

    /**
     * Reads a GLSL source from the classpath under the mod's shader asset folder. A missing
     * resource and a read error both surface as IllegalStateException, so the RuntimeException
     * handler in initialize() covers them.
     */
    private static String load(String file) {
        String path = "/assets/fendavex/shaders/" + file;

        try (
            InputStream stream = StormShaderPrograms.class.getResourceAsStream(path)
        ) {
            if (stream == null) {
                throw new IllegalStateException("Missing shader resource " + path);
            }

            try (
                BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)
                )
            ) {
                // Lines are rejoined with \n, which drops any trailing newline; GLSL does not need
                // one.
                return reader.lines().collect(Collectors.joining("\n"));
            }

        } catch (IOException exception) {
            throw new IllegalStateException("Could not read " + path, exception);
        }
    }

    /**
     * Uploads a quad covering clip space from -1 to 1, with texture coordinates from 0 to 1. Each
     * vertex is 4 floats, so the stride is 16 bytes, with position at offset 0 and UV at offset 8
     * bytes. Attribute indices 0 and 1 correspond to the Position and UV0 names bound in build().
     */
    private void createQuad() {
        // Interleaved full-screen quad: position (x, y) followed by texture coordinates (u, v)
        float[] vertices = {
            -1.0F,  1.0F,  0.0F, 1.0F,
            -1.0F, -1.0F,  0.0F, 0.0F,
             1.0F, -1.0F,  1.0F, 0.0F,
            -1.0F,  1.0F,  0.0F, 1.0F,
             1.0F, -1.0F,  1.0F, 0.0F,
             1.0F,  1.0F,  1.0F, 1.0F
        };

        vao = GL30.glGenVertexArrays();
        vbo = GL30.glGenBuffers();

        GL30.glBindVertexArray(vao);
        GL30.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL30.glBufferData(
            GL15.GL_ARRAY_BUFFER,
            vertices,
            GL15.GL_STATIC_DRAW
        );

        GL30.glEnableVertexAttribArray(0);
        GL30.glVertexAttribPointer(
            0,
            2,
            GL11.GL_FLOAT,
            false,
            4 * Float.BYTES,
            0L
        );

        GL30.glEnableVertexAttribArray(1);
        GL30.glVertexAttribPointer(
            1,
            2,
            GL11.GL_FLOAT,
            false,
            4 * Float.BYTES,
            2L * Float.BYTES
        );

        // Unbinding the array buffer leaves the VAO intact, because it already recorded vbo for
        // both attributes. The VAO is unbound last so later buffer binds cannot change it.
        GL30.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL30.glBindVertexArray(0);
    }

    /**
     * Fills a 64×64×64 single-channel texture with random bytes, 262144 in total. The fixed Random
     * seed makes the noise identical on every run.
     */
    private void createNoise() {
        final int size = 64;

        ByteBuffer pixels =
            BufferUtils.createByteBuffer(size * size * size);

        Random random = new Random(1369948429L);

        while (pixels.hasRemaining()) {
            pixels.put((byte) random.nextInt(256));
        }

        // flip() sets the limit to the bytes written and the position to 0, so the upload reads
        // the whole buffer.
        pixels.flip();

        // The texture is created on texture unit 3, which is left active with this texture bound
        // when the method returns.
        GL13.glActiveTexture(GL13.GL_TEXTURE3);
        noiseTexture = GL11.glGenTextures();

        GL11.glBindTexture(
            GL12.GL_TEXTURE_3D,
            noiseTexture
        );

        // A min filter without mipmaps is needed because only level 0 is uploaded; the default min
        // filter expects mipmaps and would leave the texture incomplete.
        GL11.glTexParameteri(
            GL12.GL_TEXTURE_3D,
            GL11.GL_TEXTURE_MIN_FILTER,
            GL11.GL_LINEAR
        );

        GL11.glTexParameteri(
            GL12.GL_TEXTURE_3D,
            GL11.GL_TEXTURE_MAG_FILTER,
            GL11.GL_LINEAR
        );

        // REPEAT on all three axes lets shaders sample outside 0..1 and get a tiling pattern.
        GL11.glTexParameteri(
            GL12.GL_TEXTURE_3D,
            GL11.GL_TEXTURE_WRAP_S,
            GL11.GL_REPEAT
        );

        GL11.glTexParameteri(
            GL12.GL_TEXTURE_3D,
            GL11.GL_TEXTURE_WRAP_T,
            GL11.GL_REPEAT
        );

        GL11.glTexParameteri(
            GL12.GL_TEXTURE_3D,
            GL12.GL_TEXTURE_WRAP_R,
            GL11.GL_REPEAT
        );

        GL12.glTexImage3D(
            GL12.GL_TEXTURE_3D,
            0,
            GL30.GL_R8,
            size,
            size,
            size,
            0,
            GL11.GL_RED,
            GL11.GL_UNSIGNED_BYTE,
            pixels
        );
    }

    /**
     * Wraps one linked program handle together with its own cache of uniform locations. The
     * setters act on whichever program is currently in use, so use() must be called first.
     */
    static final class Program {

        private final int id;
        private final FloatBuffer matrixBuffer;
        /**
         * Stores -1 for names the program lacks, so a missing uniform is looked up once and then
         * skipped by every setter.
         */
        private final Map<String, Integer> uniforms = new HashMap<>();

        private Program(int id, FloatBuffer matrixBuffer) {
            this.id = id;
            this.matrixBuffer = matrixBuffer;
        }

        void use() {
            GL20.glUseProgram(id);
        }

        private int location(String name) {
            return uniforms.computeIfAbsent(
                name,
                key -> GL20.glGetUniformLocation(id, key)
            );
        }

        void i(String name, int value) {
            int location = location(name);

            if (location >= 0) {
                GL20.glUniform1i(location, value);
            }
        }

        void f(String name, float value) {
            int location = location(name);

            if (location >= 0) {
                GL20.glUniform1f(location, value);
            }
        }

        void f2(String name, float x, float y) {
            int location = location(name);

            if (location >= 0) {
                GL20.glUniform2f(location, x, y);
            }
        }

        void f3(
            String name,
            float x,
            float y,
            float z
        ) {
            int location = location(name);

            if (location >= 0) {
                GL20.glUniform3f(location, x, y, z);
            }
        }

        void matrix(String name, Matrix4f matrix) {
            int location = location(name);

            if (location < 0) {
                return;
            }

            // clear() resets the position so the 16 floats land from index 0. JOML writes them in
            // column-major order, which matches transpose = false.
            matrixBuffer.clear();
            matrix.get(matrixBuffer);

            GL20.glUniformMatrix4fv(
                location,
                false,
                matrixBuffer
            );
        }

        void delete() {
            GL20.glDeleteProgram(id);
        }
    }
}
