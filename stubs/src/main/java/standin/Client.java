// Stand-in host driver, written for this project: the client: hidden GL window, frames, GUI layer, sounds, particles and screenshots.
package standin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

public final class Client implements ClientSink {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    public static final int GUI_WIDTH = WIDTH / 2;
    public static final int GUI_HEIGHT = HEIGHT / 2;
    private static final Deque<String> RECENT_SOUNDS = new ArrayDeque<>();
    private static long window;
    private static boolean display;
    private static boolean warned;
    private static BufferedImage guiLayer;
    private static int particles;
    private static double mouseX;
    private static double mouseY;
    private static long lastTick = System.nanoTime();

    private Client() {
    }

    /** Opens the hidden window if it can, then creates the Minecraft singleton with the player's level and player. */
    public static void start() {
        System.setProperty("java.awt.headless", "true");
        RenderSystem.initRenderThread();
        display = openWindow();
        Minecraft minecraft = new Minecraft(new TextureTarget(WIDTH, HEIGHT, true, Minecraft.ON_OSX));
        follow(minecraft);
        Server.clientSink = new Client();
    }

    private static boolean openWindow() {
        if (System.getenv("DISPLAY") == null || !GLFW.glfwInit()) {
            return false;
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Stand-in", 0L, 0L);
        if (window == 0L) {
            GLFW.glfwTerminate();
            return false;
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        GLFW.glfwSwapInterval(0);
        return true;
    }

    public static boolean hasDisplay() {
        return display;
    }

    /** Keeps the client level on the player's dimension (a new ClientLevel and LocalPlayer after a change) and the player on the server's. */
    private static void follow(Minecraft minecraft) {
        ServerPlayer source = Server.player();
        if (minecraft.level == null || minecraft.level.dimension() != source.level().dimension()) {
            minecraft.level = new ClientLevel(source.level().dimension());
            minecraft.player = new LocalPlayer(minecraft.level);
        }
        minecraft.player.follow(source);
        minecraft.gameRenderer.getMainCamera().setup(minecraft.player);
    }

    /** One client tick. The level follows the player before payloads are handled, so they land in the new level. */
    public static void tick() {
        lastTick = System.nanoTime();
        Minecraft minecraft = Minecraft.getInstance();
        follow(minecraft);
        Network.deliver();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        minecraft.getSoundManager().tick();
        if (minecraft.screen != null) {
            minecraft.screen.tick();
        }
    }

    /** One frame: clear to the fog colour, the two level stages, the queued render calls, then the GUI layer. */
    public static void frame() {
        if (!display) {
            if (!warned) {
                Console.print("[client] no display: frames are not rendered");
                warned = true;
            }
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        float partialTick = Math.min(1F, (System.nanoTime() - lastTick) / 50_000_000F);
        follow(minecraft);
        Camera camera = minecraft.gameRenderer.getMainCamera();
        ViewportEvent.ComputeFogColor fog = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, 0.62F, 0.76F, 1F));
        RenderSystem.setShaderFogColor(fog.getRed(), fog.getGreen(), fog.getBlue());
        RenderTarget main = minecraft.getMainRenderTarget();
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GL11.glColorMask(true, true, true, true);
        GL11.glDepthMask(true);
        main.setClearColor(fog.getRed(), fog.getGreen(), fog.getBlue(), 1F);
        main.clear(Minecraft.ON_OSX);
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), (float) main.width / main.height, 0.05F, 4096F);
        Matrix4f modelView = new Matrix4f().rotateX((float) Math.toRadians(camera.getXRot()))
                .rotateY((float) Math.toRadians(camera.getYRot() + 180F));
        // The argument is ignored, so the same partial tick comes back whether or not the game
        // runs normally, unlike Minecraft's timer, which uses it.
        DeltaTracker delta = runsNormally -> partialTick;
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            main.bindWrite(true);
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, camera, delta, new Matrix4f(projection), new Matrix4f(modelView)));
        }
        RenderSystem.replayQueue();
        BufferedImage gui = new BufferedImage(GUI_WIDTH, GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(gui);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, (int) mouseX, (int) mouseY, partialTick);
        }
        guiLayer = gui;
        GLFW.glfwPollEvents();
    }

    /** The GUI layer of the last frame (null before the first frame). */
    public static BufferedImage guiLayer() {
        return guiLayer;
    }

    /** Renders a frame and writes screenshots/<name>.png; null without a display. */
    public static Path screenshot(String name) {
        if (!display) {
            Console.print("[client] no display: no screenshot");
            return null;
        }
        frame();
        Path file = Host.gameDir.resolve("screenshots").resolve(name + ".png");
        try (NativeImage image = Screenshot.takeScreenshot(Minecraft.getInstance().getMainRenderTarget())) {
            Files.createDirectories(file.getParent());
            image.writeToFile(file);
            return file;
        } catch (IOException exception) {
            Console.print("[error] screenshot " + name + ": " + exception.getMessage());
            return null;
        }
    }

    /** A left click at GUI coordinates on the open screen. */
    public static void click(double x, double y) {
        mouseX = x;
        mouseY = y;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null) {
            minecraft.screen.mouseClicked(x, y, 0);
        }
    }

    public static void closeScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null) {
            minecraft.screen.onClose();
        }
    }

    public static void setGraphics(GraphicsStatus status) {
        Minecraft.getInstance().options.graphicsMode().set(status);
    }

    public static void reload() {
        Minecraft.getInstance().reloadResourcePacks();
    }

    public static void logout() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    /** True once the mod asked the client to stop (Minecraft.stop). */
    public static boolean stopped() {
        return !Minecraft.getInstance().isRunning();
    }

    /** "id volume pitch" for each playing instance, then the one-shot sounds since the last listing (marked "once"). */
    public static List<String> describeSounds() {
        List<String> lines = new ArrayList<>();
        for (SoundInstance sound : Minecraft.getInstance().getSoundManager().playing()) {
            lines.add(describe(sound.getLocation(), sound.getVolume(), sound.getPitch()));
        }
        for (String sound : RECENT_SOUNDS) {
            lines.add(sound + " once");
        }
        RECENT_SOUNDS.clear();
        return lines;
    }

    public static int particleCount() {
        return particles;
    }

    public static void recordSound(SoundEvent sound, float volume, float pitch) {
        RECENT_SOUNDS.add(describe(sound.getLocation(), volume, pitch));
    }

    public static void addParticles(int count) {
        particles += count;
    }

    private static String describe(ResourceLocation id, float volume, float pitch) {
        return String.format(Locale.ROOT, "%s %.3f %.3f", id, volume, pitch);
    }

    public static void shutdown() {
        if (display) {
            GLFW.glfwDestroyWindow(window);
            GLFW.glfwTerminate();
            display = false;
        }
    }

    /**
     * Records every sound in the client's dimension however far away it is, unlike Minecraft,
     * whose server sends a sound only to players within range (16 blocks, more when the volume is
     * above 1).
     */
    @Override
    public void sound(ServerLevel level, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (level.dimension() == Minecraft.getInstance().level.dimension()) {
            recordSound(sound, volume, pitch);
        }
    }

    /**
     * Counts every particle in the client's dimension at any distance, unlike Minecraft's server,
     * which sends particles only to players within 32 blocks unless forced; a count of 0 is
     * tallied as one particle, as Minecraft then spawns one.
     */
    @Override
    public void particles(ServerLevel level, ParticleOptions type, double x, double y, double z, int count) {
        if (level.dimension() == Minecraft.getInstance().level.dimension()) {
            addParticles(Math.max(1, count));
        }
    }
}
