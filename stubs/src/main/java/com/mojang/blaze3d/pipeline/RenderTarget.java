// Stand-in for the Minecraft/NeoForge host API, written for this project.
package com.mojang.blaze3d.pipeline;

import static org.lwjgl.opengl.GL30.*;

import java.nio.ByteBuffer;

/** A real GL framebuffer with a colour texture and, optionally, a depth texture. Without a display it holds only its size. */
public class RenderTarget {
    public int width;
    public int height;
    public final boolean useDepth;
    protected int frameBufferId;
    protected int colorTextureId;
    protected int depthTextureId;
    private final float[] clearColor = {1F, 1F, 1F, 0F};

    public RenderTarget(int width, int height, boolean useDepth) {
        this.width = width;
        this.height = height;
        this.useDepth = useDepth;
        // Without a display no GL objects are created and every id stays 0; the host class always
        // allocates its buffers when a target is built.
        if (standin.Client.hasDisplay()) {
            createBuffers();
        }
    }

    private void createBuffers() {
        int previous = glGetInteger(GL_FRAMEBUFFER_BINDING);
        colorTextureId = texture(GL_RGBA8, GL_RGBA, GL_UNSIGNED_BYTE);
        frameBufferId = glGenFramebuffers();
        glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, colorTextureId, 0);
        if (useDepth) {
            depthTextureId = texture(GL_DEPTH_COMPONENT32F, GL_DEPTH_COMPONENT, GL_FLOAT);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D, depthTextureId, 0);
        }
        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        glBindFramebuffer(GL_FRAMEBUFFER, previous);
        if (status != GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
    }

    private int texture(int internalFormat, int format, int type) {
        int previous = glGetInteger(GL_TEXTURE_BINDING_2D);
        int id = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, id);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexImage2D(GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, (ByteBuffer) null);
        glBindTexture(GL_TEXTURE_2D, previous);
        return id;
    }

    public void bindWrite(boolean setViewport) {
        glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId);
        if (setViewport) {
            glViewport(0, 0, width, height);
        }
    }

    /** Clears colour (and depth to 1.0), then restores the previous framebuffer bindings. */
    public void clear(boolean onOsx) {
        int read = glGetInteger(GL_READ_FRAMEBUFFER_BINDING);
        int draw = glGetInteger(GL_DRAW_FRAMEBUFFER_BINDING);
        // onOsx is ignored here, while the host passes it on to its clear call. The host also
        // binds framebuffer 0 afterwards instead of restoring the previous read and draw bindings.
        bindWrite(true);
        glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        glClearDepth(1.0);
        glClear(GL_COLOR_BUFFER_BIT | (useDepth ? GL_DEPTH_BUFFER_BIT : 0));
        glBindFramebuffer(GL_READ_FRAMEBUFFER, read);
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, draw);
    }

    public void copyDepthFrom(RenderTarget source) {
        int read = glGetInteger(GL_READ_FRAMEBUFFER_BINDING);
        int draw = glGetInteger(GL_DRAW_FRAMEBUFFER_BINDING);
        glBindFramebuffer(GL_READ_FRAMEBUFFER, source.frameBufferId);
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, frameBufferId);
        glBlitFramebuffer(0, 0, source.width, source.height, 0, 0, width, height, GL_DEPTH_BUFFER_BIT, GL_NEAREST);
        glBindFramebuffer(GL_READ_FRAMEBUFFER, read);
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, draw);
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthTextureId;
    }

    /** The framebuffer object (the stand-in reads screenshots from it). */
    public int getFrameBufferId() {
        return frameBufferId;
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    public void setFilterMode(int mode) {
        int previous = glGetInteger(GL_TEXTURE_BINDING_2D);
        glBindTexture(GL_TEXTURE_2D, colorTextureId);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, mode);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, mode);
        glBindTexture(GL_TEXTURE_2D, previous);
    }

    public void destroyBuffers() {
        if (frameBufferId != 0) {
            glDeleteFramebuffers(frameBufferId);
            glDeleteTextures(colorTextureId);
            if (depthTextureId != 0) {
                glDeleteTextures(depthTextureId);
            }
        }
        frameBufferId = colorTextureId = depthTextureId = 0;
    }
}
