/*
 * Draws a client-side storm radar on a screen that does not pause the game. Every fifth tick it
 * ranks the storms from ClientStormState around the player within `range` and rasterizes a 112×112
 * map into a dynamic texture, in one of three modes: echo, radial velocity or hail. render scales
 * that texture into the map square and overlays a grid, range rings, storm tracks and forecast
 * paths, then fills a detail column for the selected storm. `selected` survives each refresh while
 * that storm is still ranked, and clicks on the list or near a marker change it. The texture is
 * registered in init and released in removed.
 */
package com.fendavex.realistictornadomod.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.fendavex.realistictornadomod.weather.StormForecast;
import com.fendavex.realistictornadomod.weather.StormHazards;
import com.fendavex.realistictornadomod.weather.StormSnapshot;
import com.fendavex.realistictornadomod.weather.StormTrackHistory;
import com.fendavex.realistictornadomod.weather.StormWindField;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Dynamic echo / Doppler weather radar with track history and storm priority. */
public final class StormRadarScreen extends Screen {
    /**
     * Side length in cells of the radar map; the pixel buffer and the texture are both this size,
     * and render scales it up to mapSize.
     */
    private static final int RESOLUTION = 112;
    private static final ResourceLocation MAP_TEXTURE = ResourceLocation.fromNamespaceAndPath("fendavex", "radar_live");
    private static final int INK = 0xFF09151D, PANEL = 0xFF112530, MUTED = 0xFF94AEB9, WHITE = 0xFFE5F2ED;

    /**
     * Layout values, recomputed on every init, so a resize lays them out again.
     */
    private int left, top, panelWidth, panelHeight, mapSize, mapX, mapY, detailX, detailWidth;
    /**
     * range is the half-width of the map in blocks, so the map spans 2*range; mode 0 is echo, 1 is
     * velocity and 2 is hail; refreshTick counts down the ticks until the next rebuild.
     */
    private int range = 512, mode, refreshTick;
    /**
     * Colours in ARGB, row-major with z as the row, kept until they are converted into the
     * texture.
     */
    private final int[] pixels = new int[RESOLUTION * RESOLUTION];
    private DynamicTexture mapTexture;
    private List<StormSnapshot> storms = List.of();
    private UUID selected;
    private Vec3 center = Vec3.ZERO;

    public StormRadarScreen() { super(Component.translatable("radar.fendavex.title")); }
    public static void open() { Minecraft.getInstance().setScreen(new StormRadarScreen()); }
    @Override public boolean isPauseScreen() { return false; }
    @Override public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) { }

    @Override protected void init() {
        // The texture is created only when null, so a resize that calls init again does not
        // register a second one.
        if (mapTexture == null) { mapTexture = new DynamicTexture(RESOLUTION, RESOLUTION, false);
            minecraft.getTextureManager().register(MAP_TEXTURE, mapTexture); }
        // The panel is capped at 520×304 with a 6-pixel margin. The map is the smaller of the
        // height left after 94 pixels of header and buttons and the width left after 180 pixels of
        // details. At 640×360 this gives panelWidth 520, panelHeight 304 and mapSize min(210, 340)
        // = 210.
        panelWidth = Math.min(520, width - 12); panelHeight = Math.min(304, height - 12);
        left = (width - panelWidth) / 2; top = (height - panelHeight) / 2;
        mapSize = Math.min(panelHeight - 94, panelWidth - 180);
        mapX = left + 12; mapY = top + 45; detailX = mapX + mapSize + 14;
        // Clamps range to the current radar maximum in case that maximum has shrunk.
        detailWidth = left + panelWidth - detailX - 12; range = Math.min(range, ClientStormState.instance().radarRange());

        addRenderableWidget(Button.builder(Component.translatable("radar.fendavex.mode." + mode), button -> {
            // Cycles the mode 0→1→2→0; zeroing refreshTick makes the next tick rebuild the map in
            // the new mode.
            mode = (mode + 1) % 3; refreshTick = 0; button.setMessage(Component.translatable("radar.fendavex.mode." + mode));
        }).bounds(mapX, top + panelHeight - 27, Math.min(110, mapSize / 2), 20).build());
        addRenderableWidget(Button.builder(Component.literal(range + " b"), button -> {
            int maxRange = ClientStormState.instance().radarRange();
            // Doubles the range until it reaches the maximum, then wraps to 128, or to the maximum
            // if that is smaller. With a maximum of 1024 the cycle is 128→256→512→1024→128, and a
            // doubling that overshoots is capped at the maximum.
            range = range >= maxRange ? Math.min(128, maxRange) : Math.min(maxRange, range * 2);
            refreshTick = 0; button.setMessage(Component.literal(range + " b"));
        }).bounds(mapX + Math.min(110, mapSize / 2) + 4, top + panelHeight - 27, Math.max(46, mapSize / 2 - 4), 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(left + panelWidth - 64, top + panelHeight - 27, 52, 20).build());
        // Builds the map and the storm list at once, so the first frame is not empty.
        refreshTick = 0; tick();
    }

    @Override public void tick() {
        // With refreshTick set to 4, the post-decrement check returns on four ticks and rebuilds
        // on the fifth.
        if (minecraft == null || minecraft.player == null) { onClose(); return; } if (refreshTick-- > 0) return;
        refreshTick = 4; center = minecraft.player.position();
        storms = StormForecast.ranked(ClientStormState.instance().sample(0F), center, range);
        // Keeps the current selection while it is still ranked; otherwise it picks the top-ranked
        // storm, or null when there are none.
        if (selected == null || storms.stream().noneMatch(storm -> storm.id().equals(selected))) selected = storms.isEmpty() ? null : storms.getFirst().id();
        // When the data is stale, the storm loop is skipped and every cell gets the empty
        // background colour.
        boolean stale = ClientStormState.instance().snapshotAge() > 100L;
        for (int z = 0; z < RESOLUTION; z++) for (int x = 0; x < RESOLUTION; x++) {
            // Maps each cell centre to the world. Cell 0 sits at (0.5/112*2-1)*range ≈
            // -0.991*range and cell 111 at +0.991*range, so the grid covers center±range with the
            // player in the middle.
            Vec3 point = new Vec3(center.x + ((x + 0.5) / RESOLUTION * 2 - 1) * range, center.y, center.z + ((z + 0.5) / RESOLUTION * 2 - 1) * range);
            float value = 0F, hail = 0F; double radial = 0;
            if (!stale) for (StormSnapshot storm : storms) {
                // Each storm is sampled at its own ground height plus 2, not at the player's
                // height.
                Vec3 ground = new Vec3(point.x, storm.groundY() + 2.0F, point.z);
                if (mode == 0) value = Math.max(value, StormHazards.radarEcho(storm, ground));
                else if (mode == 2) hail = Math.max(hail, StormHazards.hail(storm, ground));
                else { Vec3 delta = point.subtract(center); Vec3 wind = radarWind(storm, ground);
                    // Projects the wind onto the unit vector from the player to the cell, which
                    // gives a radial speed: positive moves away from the radar and negative moves
                    // toward it. Cells within 1 block of the centre get 0, which avoids dividing
                    // by a distance near zero.
                    double component = delta.horizontalDistanceSqr() < 1 ? 0 : (wind.x * delta.x + wind.z * delta.z) / delta.horizontalDistance();
                    // Keeps the largest-magnitude contribution from any storm, with its sign.
                    if (Math.abs(component) > Math.abs(radial)) radial = component; }
            }
            pixels[z * RESOLUTION + x] = mode == 1 ? velocityColor(radial) : echoColor(mode == 2 ? hail : value, mode == 2);
        }
        NativeImage image = mapTexture.getPixels(); if (image != null) {
            // ARGB to the texture's ABGR layout: swap red and blue
            for (int z = 0; z < RESOLUTION; z++) for (int x = 0; x < RESOLUTION; x++) {
                // Example: 0xFF112233 becomes 0xFF002200 | 0x330000 | 0x11 = 0xFF332211.
                int argb = pixels[z * RESOLUTION + x]; image.setPixelRGBA(x, z, (argb & 0xFF00FF00) | ((argb & 255) << 16) | ((argb >>> 16) & 255));
            } mapTexture.upload();
        }
    }

    /**
     * Releasing the texture and nulling it lets a later init register a fresh one.
     */
    @Override public void removed() { if (mapTexture != null) { minecraft.getTextureManager().release(MAP_TEXTURE); mapTexture = null; } }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xB3081016); g.fill(left - 1, top - 1, left + panelWidth + 1, top + panelHeight + 1, 0xFF315060);
        g.fill(left, top, left + panelWidth, top + panelHeight, INK); g.fill(left, top, left + panelWidth, top + 33, PANEL);
        g.drawString(font, title, left + 12, top + 10, WHITE, false);
        // The badge reads dimension when off the overworld, stale when the data is old, and live
        // otherwise; it is green only when live.
        boolean overworld = minecraft != null && minecraft.level != null && minecraft.level.dimension() == Level.OVERWORLD;
        long age = ClientStormState.instance().snapshotAge(); boolean stale = age > 100L;
        text(g, !overworld ? "radar.fendavex.dimension" : stale ? "radar.fendavex.stale" : "radar.fendavex.live",
                left + panelWidth - 118, top + 11, overworld && !stale ? 0xFF84E6A9 : 0xFFFFC565, 110);
        // The texture is blitted at its native 112 size under a scale of mapSize/112, so it fills
        // the map square exactly.
        g.pose().pushPose(); g.pose().translate(mapX, mapY, 0.0F); g.pose().scale(mapSize / (float) RESOLUTION, mapSize / (float) RESOLUTION, 1F);
        g.blit(MAP_TEXTURE, 0, 0, 0.0F, 0.0F, RESOLUTION, RESOLUTION, RESOLUTION, RESOLUTION); g.pose().popPose();
        // Clips the grid, rings, tracks and forecast lines to the map square, so storms beyond the
        // range cannot draw over the panel.
        g.enableScissor(mapX, mapY, mapX + mapSize, mapY + mapSize);
        for (int i = 1; i < 4; i++) { g.vLine(mapX + mapSize * i / 4, mapY, mapY + mapSize, 0x66395B67);
            g.hLine(mapX, mapX + mapSize, mapY + mapSize * i / 4, 0x66395B67); }
        // The inner ring, at radius mapSize/4, marks half the range; the outer ring marks the full
        // range.
        circle(g, mapX + mapSize / 2, mapY + mapSize / 2, mapSize / 4, 0xFF274653);
        circle(g, mapX + mapSize / 2, mapY + mapSize / 2, mapSize / 2 - 1, 0xFF365966);
        if (!stale) for (StormSnapshot storm : storms) drawStorm(g, storm, storm.id().equals(selected));
        int cx = mapX + mapSize / 2, cy = mapY + mapSize / 2; g.fill(cx - 2, cy - 2, cx + 3, cy + 3, WHITE);
        if (minecraft != null && minecraft.player != null) {
            // Draws a 10-pixel heading tick. At yaw 0 it points down the screen, which is +z,
            // matching screenZ, where screen y grows with world z.
            double yaw = Math.toRadians(minecraft.player.getYRot()); line(g, cx, cy, cx - (int) (Math.sin(yaw) * 10), cy + (int) (Math.cos(yaw) * 10), WHITE);
        } g.disableScissor(); g.drawString(font, "N", mapX + mapSize / 2 - 2, mapY + 3, WHITE, false);
        text(g, "radar.fendavex.legend." + mode, mapX, mapY + mapSize + 5, MUTED, mapSize);
        // The details are withheld when the data is stale or the player is off the overworld.
        g.fill(detailX - 6, mapY, detailX - 5, mapY + mapSize, 0xFF294451); renderDetails(g, stale || !overworld);
        super.render(g, mouseX, mouseY, partialTick);
    }

    private void drawStorm(GuiGraphics g, StormSnapshot storm, boolean selectedStorm) {
        // Track points are drawn as segments, reddish where the later point was tornadic.
        int sx = screenX(storm.x()), sy = screenZ(storm.z()); List<StormTrackHistory.Point> tail = ClientStormState.instance().tracks().points(storm.id());
        for (int i = 1; i < tail.size(); i++) { var a = tail.get(i - 1); var b = tail.get(i);
            line(g, screenX(a.x()), screenZ(a.z()), screenX(b.x()), screenZ(b.z()), b.tornadic() ? 0xFFBB7770 : 0xFF557B8B);
        } if (!tail.isEmpty()) line(g, screenX(tail.getLast().x()), screenZ(tail.getLast().z()), sx, sy, 0xFF557B8B);
        // Colour precedence: ground circulation first, then tornado threat, then plain.
        int color = storm.hasGroundCirculation() ? 0xFFFF806F : storm.tornadoThreat() ? 0xFFFFD277 : 0xFF8BC8ED;
        // The forecast endpoint is the position after horizonTicks, capped at 1200 ticks, using
        // the per-tick velocity.
        int ticks = Math.min(1_200, StormForecast.horizonTicks(storm)); int fx = screenX(storm.x() + storm.velocityX() * ticks), fy = screenZ(storm.z() + storm.velocityZ() * ticks);
        if (selectedStorm && storm.tornadoThreat()) { Vec3 m = StormHazards.motion(storm); double r = StormWindField.reach(storm);
            // (-m.z, m.x) is perpendicular to the motion. It is scaled by the reach and by
            // mapSize/(2*range) pixels per block, giving two side lines that bound the projected
            // path.
            int nx = (int) (-m.z * r * mapSize / (2 * range)), nz = (int) (m.x * r * mapSize / (2 * range));
            line(g, sx + nx, sy + nz, fx + nx, fy + nz, 0xFFB47A68); line(g, sx - nx, sy - nz, fx - nx, fy - nz, 0xFFB47A68);
            circle(g, fx, fy, (int) (r * mapSize / (2 * range)), 0xFF705951);
        } line(g, sx, sy, fx, fy, color); circle(g, sx, sy, selectedStorm ? 6 : 4, color); g.fill(sx - 1, sy - 1, sx + 2, sy + 2, color);
    }

    private void renderDetails(GuiGraphics g, boolean unavailable) {
        int y = mapY; text(g, "radar.fendavex.priority", detailX, y, MUTED, detailWidth);
        if (unavailable) { text(g, "radar.fendavex.wait", detailX, y + 19, WHITE, detailWidth); return; }
        // The selection is resolved again against the current list, because storms may have
        // dropped out since the last tick.
        Optional<StormSnapshot> chosen = storms.stream().filter(storm -> storm.id().equals(selected)).findFirst();
        if (chosen.isEmpty()) {
            text(g, "radar.fendavex.clear", detailX, y + 19, WHITE, detailWidth);
            text(g, "radar.fendavex.scan", detailX, y + 36, MUTED, detailWidth);
            return;
        } else {
            StormSnapshot storm = chosen.get(); StormForecast f = StormForecast.at(storm, center);
            String level = switch (f.level()) { case 3 -> "emergency"; case 2 -> "warning"; case 1 -> "watch"; default -> "clear"; };
            text(g, "warning.fendavex." + level, detailX, y + 16, f.level() >= 2 ? 0xFFFF927E : 0xFFFFD277, detailWidth);
            // Shows the first 8 characters of the id; the cycle appears as 1-based "i/n" only when
            // there is more than one cycle.
            literal(g, storm.id().toString().substring(0, 8) + " / " + stage(storm) + (storm.cycleCount() > 1 ? " " + (storm.cycleIndex() + 1) + "/" + storm.cycleCount() : ""), y + 31, WHITE);
            literal(g, f.distance() + " b  " + Component.translatable("direction.fendavex." + f.bearing()).getString(), y + 47, MUTED);
            // Multiplies the per-tick speed by 20 to give blocks per second.
            literal(g, String.format(Locale.ROOT, "%s  %.0f b/s", Component.translatable("radar.fendavex.motion").getString(), Math.hypot(storm.velocityX(), storm.velocityZ()) * 20), y + 60, MUTED);
            Component arrival = f.intersectsPath() ? Component.translatable("radar.fendavex.arrival", f.arrivalSeconds(), f.departureSeconds()) : Component.translatable("radar.fendavex.miss");
            g.drawString(font, font.plainSubstrByWidth(arrival.getString(), detailWidth), detailX, y + 78, WHITE, false);
            text(g, "radar.fendavex.caution", detailX, y + 91, MUTED, detailWidth);
            // The gust and hail at the player are maxima over every ranked storm, not only the
            // selected one.
            double gust = 0; float hail = 0; for (StormSnapshot s : storms) { gust = Math.max(gust, radarWind(s, center).length()); hail = Math.max(hail, StormHazards.hail(s, center)); }
            literal(g, Component.translatable("radar.fendavex.gust", Math.round(gust * 3.6)).getString(), y + 111, 0xFFA9DCEB);
            // Counts as covered only when the player's chunk is loaded and precipitation does not
            // reach them.
            boolean covered = minecraft.level.hasChunkAt(minecraft.player.blockPosition()) && !StormHazards.precipitationExposed(minecraft.level, minecraft.player.blockPosition());
            text(g, covered ? "radar.fendavex.covered" : "radar.fendavex.exposed", detailX, y + 124, MUTED, detailWidth);
            // The hail line appears only above 0.15; its wording depends on whether hail damage is
            // enabled.
            if (hail > 0.15F) text(g, ClientStormState.instance().hailDamageEnabled() ? "radar.fendavex.hail" : "radar.fendavex.hail_visual",
                    detailX, y + 137, 0xFFD0A4FF, detailWidth);
        }
        // List rows start 156 pixels below the map top and are 13 pixels apart. Drawing stops once
        // a row's 11-pixel height would pass the bottom of the map, and mouseClicked repeats this
        // same layout.
        int row = y + 156; for (StormSnapshot storm : storms) { if (row + 11 > mapY + mapSize) break; int painted = storm.id().equals(selected) ? WHITE : MUTED;
            literal(g, (storm.id().equals(selected) ? "> " : "  ") + storm.id().toString().substring(0, 8) + "  " + Math.round(Math.hypot(storm.x() - center.x, storm.z() - center.z)) + " b", row, painted); row += 13; }
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The row index comes from the 13-pixel row pitch: a click 30 pixels below rowY gives
            // index 2.
            int rowY = mapY + 156; int index = (int) ((mouseY - rowY) / 13);
            if (mouseX >= detailX && mouseX < detailX + detailWidth && mouseY >= rowY && mouseY < mapY + mapSize && rowY + index * 13 + 11 <= mapY + mapSize && index < storms.size()) { selected = storms.get(index).id(); return true; }
            if (mouseX >= mapX && mouseX < mapX + mapSize && mouseY >= mapY && mouseY < mapY + mapSize) {
                // Picks the marker nearest the click in screen pixels and accepts it only within
                // 14 pixels.
                Optional<StormSnapshot> nearest = storms.stream().min(Comparator.comparingDouble(storm -> Math.hypot(screenX(storm.x()) - mouseX, screenZ(storm.z()) - mouseY)));
                if (nearest.isPresent() && Math.hypot(screenX(nearest.get().x()) - mouseX, screenZ(nearest.get().z()) - mouseY) < 14) { selected = nearest.get().id(); return true; }
            }
        } return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Maps world x linearly so that center-range lands on mapX and center+range on mapX+mapSize.
     * With range 512 and mapSize 210, a storm 256 blocks east lands at mapX + (768/1024)*210 =
     * mapX + 157.
     */
    private int screenX(double x) { return mapX + (int) ((x - center.x + range) / (2 * range) * mapSize); }
    /**
     * The radar wind is the ground wind plus the outflow, and the outflow is added only when it is
     * enabled.
     */
    private Vec3 radarWind(StormSnapshot storm, Vec3 point) { return StormWindField.groundWind(storm, point).add(ClientStormState.instance().outflowEnabled() ? StormHazards.outflow(storm, point) : Vec3.ZERO); }
    private int screenZ(double z) { return mapY + (int) ((z - center.z + range) / (2 * range) * mapSize); }
    private String stage(StormSnapshot storm) { return Component.translatable("radar.fendavex.stage." + storm.stage().name().toLowerCase(Locale.ROOT)).getString(); }
    /**
     * Truncates the text to the detail column's width so it cannot overflow the panel.
     */
    private void literal(GuiGraphics g, String value, int y, int color) { g.drawString(font, font.plainSubstrByWidth(value, detailWidth), detailX, y, color, false); }
    private void text(GuiGraphics g, String key, int x, int y, int color, int limit) { g.drawString(font, font.plainSubstrByWidth(Component.translatable(key).getString(), limit), x, y, color, false); }

    /**
     * Values under 0.025 get the background colour. Otherwise the value falls into bands: three
     * for hail and five for echo, from dim to bright.
     */
    private static int echoColor(float value, boolean hail) { if (value < 0.025) return 0xFF0C1E28;
        if (hail) return value > 0.65 ? 0xFFFFE5FD : value > 0.35 ? 0xFFB984E3 : 0xFF525083;
        return value > 0.80 ? 0xFFDF5971 : value > 0.62 ? 0xFFEE9962 : value > 0.42 ? 0xFFDBC45B
                : value > 0.22 ? 0xFF5AAB77 : 0xFF285E67; }
    /**
     * Radial speeds under 1 get the background colour; the sign picks the hue, and magnitudes
     * above 35 use the brighter shade.
     */
    private static int velocityColor(double value) { if (Math.abs(value) < 1) return 0xFF0C1E28;
        return value < 0 ? (Math.abs(value) > 35 ? 0xFF97F3FF : 0xFF317C9A)
                : (value > 35 ? 0xFFFFC5A0 : 0xFFAC6058); }
    private static void circle(GuiGraphics graphics, int cx, int cy, int radius, int color) {
        // Uses four segments per pixel of radius, clamped to between 20 and 160, so small circles
        // stay round and large ones stay cheap.
        int points = Math.clamp(radius * 4, 20, 160); for (int i = 0; i < points; i++) {
            double a = i * Math.PI * 2 / points; double b = (i + 1) * Math.PI * 2 / points;
            line(graphics, cx + (int) (Math.cos(a) * radius), cy + (int) (Math.sin(a) * radius),
                    cx + (int) (Math.cos(b) * radius), cy + (int) (Math.sin(b) * radius), color);
        }
    }
    private static void line(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // Steps along the longer axis, one pixel per step; Math.max(1, steps) avoids dividing by
        // zero when both ends are the same point.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 0; i <= steps; i++) { int x = x1 + (x2 - x1) * i / Math.max(1, steps), y = y1 + (y2 - y1) * i / Math.max(1, steps);
            g.fill(x, y, x + 1, y + 1, color); }
    }
}
