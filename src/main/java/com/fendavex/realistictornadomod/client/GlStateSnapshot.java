/*
 * Records the GL bindings and render state that a custom pass may change, and restore puts them
 * back. The captured state covers the program, VAO, framebuffers, array buffer, active texture
 * unit, 2D and 3D textures on units 0 to 4, enable flags, depth settings, color mask, blend
 * functions and equations, and the viewport. Create the snapshot before changing state and call
 * restore afterwards, with the same GL context current. Field initializers run before the
 * constructor body, so the active unit is read before the loop switches units.
 */
package com.fendavex.realistictornadomod.client;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

final class GlStateSnapshot {
    private final int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
    private final int vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
    private final int drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
    private final int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
    private final int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
    /**
     * Only units 0 to 4 are captured and restored; other units are left as they are.
     */
    private final int[] textures = new int[5];
    private final int[] textures3d = new int[5];
    private final int arrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
    private final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
    private final boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
    private final boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
    private final boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
    private final int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
    private final boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
    private final boolean[] colorMask = new boolean[4];
    private final int blendSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
    private final int blendDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
    private final int blendSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
    private final int blendDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
    private final int blendEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
    private final int blendEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
    private final int[] viewport = new int[4];

    GlStateSnapshot() {
        for (int i = 0; i < textures.length; i++) {
            // Texture binding queries report the active unit, so each unit must be made active
            // before it is read.
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
            textures[i] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            textures3d[i] = GL11.glGetInteger(GL12.GL_TEXTURE_BINDING_3D);
        }
        // Puts back the unit that was active before the loop changed it.
        GL13.glActiveTexture(activeTexture);
        ByteBuffer masks = BufferUtils.createByteBuffer(4);
        GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, masks);
        for (int i = 0; i < colorMask.length; i++) {
            // GL returns each mask component as a byte, and any nonzero value means writing is
            // enabled.
            colorMask[i] = masks.get(i) != 0;
        }
        IntBuffer values = BufferUtils.createIntBuffer(4);
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, values);
        values.get(viewport);
    }

    void restore() {
        // Rebinding a texture affects the active unit, so each unit is selected first and the
        // original unit is restored afterwards.
        for (int i = 0; i < textures.length; i++) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[i]);
            GL11.glBindTexture(GL12.GL_TEXTURE_3D, textures3d[i]);
        }
        GL13.glActiveTexture(activeTexture);
        GL20.glUseProgram(program);
        GL30.glBindVertexArray(vao);
        GL30.glBindBuffer(GL15.GL_ARRAY_BUFFER, arrayBuffer);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        set(GL11.GL_BLEND, blend);
        set(GL11.GL_DEPTH_TEST, depth);
        set(GL11.GL_CULL_FACE, cull);
        set(GL11.GL_SCISSOR_TEST, scissor);
        GL11.glDepthMask(depthMask);
        GL11.glDepthFunc(depthFunc);
        GL11.glColorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3]);
        // Restores RGB and alpha factors separately so a separate blend mode set before the pass
        // survives.
        GL14.glBlendFuncSeparate(blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha);
        GL20.glBlendEquationSeparate(blendEquationRgb, blendEquationAlpha);
    }

    /**
     * Maps a saved flag back to glEnable or glDisable for the capability.
     */
    private static void set(int capability, boolean enabled) {
        if (enabled) {
            GL11.glEnable(capability);
        } else {
            GL11.glDisable(capability);
        }
    }
}
