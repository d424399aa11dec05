#version 330 core

// Blends this frame's storm colour with last frame's, reprojected through the weather depth.
uniform sampler2D uCurrent;
uniform sampler2D uHistory;
uniform sampler2D uWeatherDepth;
uniform sampler2D uPreviousDepth;
uniform sampler2D uHistoryDepth;
uniform vec2 uTexel;
uniform mat4 uInverse;
uniform mat4 uPrevious;
uniform vec3 uCameraDelta;
uniform int uUseHistory;
uniform float uHistoryWeight;

in vec2 texCoord;
out vec4 fragColor;

const vec2 NEIGHBOURS[4] = vec2[](vec2(1.0, 0.0), vec2(-1.0, 0.0), vec2(0.0, 1.0), vec2(0.0, -1.0));

void main() {
    vec4 current = texture(uCurrent, texCoord);
    float depth = texture(uWeatherDepth, texCoord).r;
    gl_FragDepth = depth;
    if (uUseHistory != 1) {
        fragColor = current;
        return;
    }
    // Camera-relative position now, then relative to last frame's camera, then last frame's screen.
    vec4 world = uInverse * vec4(texCoord * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    vec4 clip = uPrevious * vec4(world.xyz / world.w + uCameraDelta, 1.0);
    vec2 uv = clip.xy / clip.w * 0.5 + 0.5;
    if (clip.w <= 0.0 || any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) {
        fragColor = current;
        return;
    }
    // Clamping the history to the current neighbourhood limits ghosting.
    vec4 lo = current;
    vec4 hi = current;
    for (int i = 0; i < 4; i++) {
        vec4 s = texture(uCurrent, texCoord + NEIGHBOURS[i] * uTexel);
        lo = min(lo, s);
        hi = max(hi, s);
    }
    vec4 history = clamp(texture(uHistory, uv), lo, hi);
    fragColor = mix(current, history, uHistoryWeight);
}
