#version 330 core

// Ray-marches storms, tornado funnels and fair-weather clouds. Output: premultiplied colour and
// alpha, and the window depth of the first visible weather (1.0 where there is none).

const int MAX_STORMS = 8;
const int MAX_CLOUDS = 24;
const int MAX_VOLUMES = MAX_STORMS + MAX_CLOUDS;

uniform sampler3D uNoise;
uniform sampler2D uSceneDepth;
uniform mat4 uInvViewProjection;
uniform vec3 uCameraPos;
uniform vec2 uScreenSize;
uniform float uTime;
uniform int uFrameIndex;
uniform float uSkyTime;
uniform float uDaylight;
uniform vec3 uSunDirection;
uniform vec3 uFlashPosition;
uniform float uFlash;
uniform int uSteps;
uniform int uStormCount;
uniform int uCloudCount;
uniform float uFogStart;
uniform float uFogEnd;
uniform vec3 uFogColor;
uniform int uImmersed;

uniform vec3 uCloudCenter[MAX_CLOUDS];
uniform vec3 uCloudShape[MAX_CLOUDS];
uniform float uCloudSeed[MAX_CLOUDS];

uniform vec3 uStormCenter[MAX_STORMS];
uniform vec2 uStormVelocity[MAX_STORMS];
uniform float uCloudBase[MAX_STORMS];
uniform float uAnchorGround[MAX_STORMS];
uniform float uCloudTop[MAX_STORMS];
uniform float uStormRadius[MAX_STORMS];
uniform float uIntensity[MAX_STORMS];
uniform float uCondensation[MAX_STORMS];
uniform float uFunnelProgress[MAX_STORMS];
uniform float uPrecipitation[MAX_STORMS];
uniform float uSeed[MAX_STORMS];
uniform float uStormAge[MAX_STORMS];
uniform vec3 uAtmosphere[MAX_STORMS];
uniform vec3 uGroundColor[MAX_STORMS];
uniform int uStage[MAX_STORMS];
uniform int uShape[MAX_STORMS];
uniform int uTier[MAX_STORMS];
uniform float uRopeOut[MAX_STORMS];
uniform float uCirculation[MAX_STORMS];
uniform float uGrowth[MAX_STORMS];
uniform float uOrganization[MAX_STORMS];
uniform float uBaseRadius[MAX_STORMS];
uniform float uForming[MAX_STORMS];
uniform vec3 uOriginShape[MAX_STORMS];
uniform float uOriginDensity[MAX_STORMS];
uniform float uOriginSeed[MAX_STORMS];

in vec2 texCoord;
out vec4 fragColor;

vec3 rayDir = vec3(0.0, 0.0, 1.0);

float noise(vec3 p) {
    return texture(uNoise, p).r;
}

float fbm(vec3 p) {
    return noise(p) * 0.62 + noise(p * 2.9 + 0.37) * 0.38;
}

// Distances where the ray enters and leaves a vertical cylinder; x > y means a miss.
vec2 cylinder(vec3 ro, vec2 center, float radius, float y0, float y1) {
    vec2 o = ro.xz - center;
    float a = dot(rayDir.xz, rayDir.xz);
    float b = dot(o, rayDir.xz);
    float c = dot(o, o) - radius * radius;
    vec2 t = vec2(-1e9, 1e9);
    if (a > 1e-8) {
        float h = b * b - a * c;
        if (h < 0.0) return vec2(1.0, 0.0);
        t = (vec2(-b, -b) + vec2(-1.0, 1.0) * sqrt(h)) / a;
    } else if (c > 0.0) {
        return vec2(1.0, 0.0);
    }
    if (abs(rayDir.y) > 1e-6) {
        vec2 ty = (vec2(y0, y1) - ro.y) / rayDir.y;
        t = vec2(max(t.x, min(ty.x, ty.y)), min(t.y, max(ty.x, ty.y)));
    } else if (ro.y < y0 || ro.y > y1) {
        return vec2(1.0, 0.0);
    }
    return t;
}

vec2 stormDirection(int i) {
    vec2 v = uStormVelocity[i];
    return dot(v, v) > 1e-8 ? normalize(v) : vec2(1.0, 0.0);
}

// Updraft tower spreading into an anvil that leans downwind.
float stormBody(int i, vec3 p) {
    float hn = (p.y - uCloudBase[i]) / max(uCloudTop[i] - uCloudBase[i], 1.0);
    if (hn < 0.0 || hn > 1.0) return 0.0;
    float r = uStormRadius[i];
    float anvil = smoothstep(0.62, 1.0, hn);
    vec2 center = uStormCenter[i].xz + stormDirection(i) * r * 0.45 * anvil;
    float d = length(p.xz - center) / (r * (0.62 + 0.08 * hn + 0.6 * anvil));
    if (d > 1.3) return 0.0;
    float n = fbm((p - uStormCenter[i]) * 0.0008 + vec3(uSeed[i] * 0.00137, uTime * -0.00002, 0.0));
    float shape = smoothstep(1.0, 0.55, d + (n - 0.5) * 0.6) * smoothstep(0.0, 0.05, hn) * smoothstep(1.0, 0.9, hn);
    return shape * (0.6 + 0.8 * (n - 0.5)) * 0.05 * uGrowth[i] * (0.45 + 0.55 * uIntensity[i]);
}

// Rain curtain below the base, in the forward flank ahead of the updraft and funnel.
float stormRain(int i, vec3 p) {
    if (p.y > uCloudBase[i] || p.y < uStormCenter[i].y) return 0.0;
    float r = uStormRadius[i];
    vec2 center = uStormCenter[i].xz + stormDirection(i) * r * 0.45;
    float d = length(p.xz - center) / (r * 0.5);
    if (d > 1.3) return 0.0;
    float streak = noise(vec3(p.x * 0.004, p.y * 0.0006 + uTime * 0.004, p.z * 0.004) + uSeed[i] * 0.0011);
    return uPrecipitation[i] * 0.01 * smoothstep(1.0, 0.4, d + (streak - 0.5) * 0.6) * (0.5 + streak);
}

// Flat-based cumulus: uCloudCenter = (x, base, z), uCloudShape = (top, radius, density).
float fairCloud(int j, vec3 p, out float height) {
    vec3 c = uCloudCenter[j];
    vec3 s = uCloudShape[j];
    height = (p.y - c.y) / max(s.x - c.y, 1.0);
    if (height < 0.0 || height > 1.0) return 0.0;
    float d = length(p.xz - c.xz) / (s.y * (1.0 - 0.55 * height * height));
    if (d > 1.4) return 0.0;
    float n = fbm((p - c) * 0.0009 + vec3(uCloudSeed[j] * 0.00071, uSkyTime * 0.00001, 0.0));
    float shape = smoothstep(1.0, 0.5, d + (n - 0.45) * 0.9) * smoothstep(0.0, 0.12, height);
    return shape * (0.6 + 0.8 * (n - 0.5)) * s.z * 0.05;
}

// Mirrors StormSnapshot.funnelRadius, with the shape order of TornadoShape.
float funnelRadius(int i, float h) {
    float base = uBaseRadius[i];
    float top = max(15.0, uStormRadius[i] * 0.18);
    int shape = uShape[i];
    float r;
    if (shape == 3) r = base + (top - base) * pow(h, 0.72);
    else if (shape == 2) r = base * (0.93 + 0.10 * h) + top * 0.28 * smoothstep(0.75, 1.0, h);
    else if (shape == 1) r = base * 0.70 + (top * 0.90 - base * 0.70) * pow(h, 2.7);
    else if (shape == 4) r = base * (1.0 - h * 0.28) + top * h * 0.55;
    else r = base * (0.75 + 0.30 * sin(h * 7.0 + uSeed[i] * 0.0013)) + (top * 0.45 - base * 0.45) * h;
    float pulse = 0.93 + 0.07 * sin(uStormAge[i] * 0.035 + uSeed[i] * 0.00073 + h * 2.1);
    return r * pulse * uForming[i] * (1.0 - uRopeOut[i] * (0.82 - h * 0.25));
}

// The funnel is found analytically at the ray's closest approach to its leaning axis, so thin
// ropes are not missed between march steps. Returns (distance, alpha, height).
vec3 funnel(int i, vec3 ro) {
    if (uCirculation[i] <= 0.0) return vec3(0.0);
    float anchor = uAnchorGround[i];
    float span = max(uCloudBase[i] - anchor, 1.0);
    vec2 lean = uStormVelocity[i] * 38.0 * 0.94 / span;
    vec2 q0 = ro.xz - uStormCenter[i].xz - lean * (ro.y - anchor);
    vec2 q1 = rayDir.xz - lean * rayDir.y;
    float g = min(uStormCenter[i].y, anchor);
    vec2 range = vec2(0.0, 1e9);
    if (abs(rayDir.y) > 1e-6) {
        vec2 ty = (vec2(g, uCloudBase[i]) - ro.y) / rayDir.y;
        range = vec2(max(0.0, min(ty.x, ty.y)), max(ty.x, ty.y));
    } else if (ro.y < g || ro.y > uCloudBase[i]) {
        return vec3(0.0);
    }
    if (range.y <= range.x) return vec3(0.0);
    float t = clamp(dot(q1, q1) > 1e-8 ? -dot(q0, q1) / dot(q1, q1) : range.x, range.x, range.y);
    vec3 p = ro + rayDir * t;
    vec2 q = q0 + q1 * t;
    float h = clamp((p.y - anchor) / span, 0.0, 1.0);
    float debris = uCirculation[i] * 0.75 * smoothstep(0.14, 0.0, h);
    float r = funnelRadius(i, h) * (1.0 + 1.4 * debris);
    float n = noise(vec3(atan(q.y, q.x) * 0.3183 + uTime * 0.02 * uCirculation[i], p.y * 0.0015, uSeed[i] * 0.0011));
    float edge = smoothstep(r, r * 0.6, length(q) + (n - 0.5) * r * 0.5);
    float progress = uFunnelProgress[i];
    float condensed = (0.35 + 0.6 * uCondensation[i]) * smoothstep(0.94 - progress, 1.06 - progress, h);
    return vec3(t, edge * clamp(max(condensed, debris), 0.0, 0.97), h);
}

// Sky and sun light reaching this ray; set once per pixel in main().
vec3 ambientLight = vec3(0.0);
vec3 sunLight = vec3(0.0);

vec3 shade(vec3 albedo, float height, vec3 p, float t) {
    vec3 light = ambientLight * (0.45 + 0.55 * height) + sunLight * height;
    vec3 f = p - uFlashPosition;
    light += vec3(0.75, 0.8, 1.0) * uFlash * 2.5 / (1.0 + dot(f, f) / 40000.0);
    float fog = uImmersed == 1 ? 1.0 : 0.7 * clamp((t - uFogStart) / max(uFogEnd * 8.0 - uFogStart, 1.0), 0.0, 1.0);
    return mix(albedo * light, uFogColor, fog);
}

void main() {
    gl_FragDepth = 1.0;
    fragColor = vec4(0.0);
    // Camera-relative points along this pixel's ray: H(z) = A + z * B in homogeneous coordinates.
    vec2 ndc = texCoord * 2.0 - 1.0;
    vec4 A = uInvViewProjection * vec4(ndc, 0.0, 1.0);
    vec4 B = uInvViewProjection[2];
    vec4 nearPoint = A - B;
    vec4 farPoint = A + B;
    rayDir = normalize(farPoint.xyz / farPoint.w - nearPoint.xyz / nearPoint.w);
    vec3 ro = uCameraPos;
    vec3 sun = normalize(uSunDirection);
    float forward = pow(max(dot(rayDir, sun), 0.0), 8.0);
    ambientLight = mix(vec3(0.06, 0.07, 0.1), vec3(0.62, 0.67, 0.75), uDaylight);
    sunLight = vec3(1.0, 0.95, 0.86) * uDaylight * max(sun.y, 0.0) * (0.5 + 1.2 * forward);
    float sceneDepth = texture(uSceneDepth, texCoord).r;
    float sceneT = 1e9;
    if (sceneDepth < 1.0) {
        vec4 s = A + B * (sceneDepth * 2.0 - 1.0);
        sceneT = dot(s.xyz, rayDir) / s.w;
    }

    // Only the volumes this ray crosses are visited while marching.
    vec2 spans[MAX_VOLUMES];
    int hits[MAX_VOLUMES];
    int count = 0;
    float total = 0.0;
    float start = 1e9;
    for (int i = 0; i < MAX_VOLUMES; i++) {
        vec2 s = vec2(1.0, 0.0);
        if (i < uStormCount) {
            float g = min(uStormCenter[i].y, uAnchorGround[i]);
            s = cylinder(ro, uStormCenter[i].xz, uStormRadius[i] * 2.0, g, uCloudTop[i]);
        } else if (i >= MAX_STORMS && i - MAX_STORMS < uCloudCount) {
            int j = i - MAX_STORMS;
            s = cylinder(ro, uCloudCenter[j].xz, uCloudShape[j].y * 1.4, uCloudCenter[j].y, uCloudShape[j].x);
        }
        s = vec2(max(s.x, 0.0), min(s.y, sceneT));
        if (s.y > s.x) {
            total += s.y - s.x;
            start = min(start, s.x);
            spans[count] = s;
            hits[count] = i;
            count++;
        }
    }
    if (count == 0) return;

    vec3 funnels[MAX_STORMS];
    int funnelIds[MAX_STORMS];
    int funnelCount = 0;
    for (int i = 0; i < uStormCount; i++) {
        vec3 f = funnel(i, ro);
        if (f.y > 0.0 && f.x < sceneT) {
            funnels[funnelCount] = f;
            funnelIds[funnelCount] = i;
            funnelCount++;
        }
    }

    float jitter = fract(52.9829189 * fract(dot(gl_FragCoord.xy + float(uFrameIndex & 7) * vec2(7.0, 13.0),
            vec2(0.06711056, 0.00583715))));
    float dt = max(total / float(uSteps), 0.5);
    float t = start + dt * jitter;
    float segmentStart = 0.0;
    float transmittance = 1.0;
    float hitT = -1.0;
    vec3 color = vec3(0.0);
    for (int step = 0; step < uSteps && transmittance > 0.01; step++) {
        vec3 p = ro + rayDir * t;
        bool inside = false;
        float density = 0.0;
        vec3 albedo = vec3(0.0);
        float height = 0.0;
        for (int k = 0; k < count; k++) {
            if (t < spans[k].x || t > spans[k].y) continue;
            inside = true;
            int i = hits[k];
            if (i < MAX_STORMS) {
                float body = stormBody(i, p);
                float rain = stormRain(i, p);
                float hn = clamp((p.y - uCloudBase[i]) / max(uCloudTop[i] - uCloudBase[i], 1.0), 0.0, 1.0);
                density += body + rain;
                albedo += vec3(mix(0.95, 0.55, uIntensity[i])) * body + vec3(0.42, 0.45, 0.5) * rain;
                height += hn * body + 0.15 * rain;
            } else {
                float hn;
                float d = fairCloud(i - MAX_STORMS, p, hn);
                density += d;
                albedo += vec3(d);
                height += hn * d;
            }
        }
        if (!inside) {
            // Skip the empty gap to the next volume the ray enters.
            float next = 1e9;
            for (int k = 0; k < count; k++) {
                if (spans[k].x > t) next = min(next, spans[k].x);
            }
            if (next >= 1e9) break;
            t = next + dt * jitter;
            continue;
        }
        for (int k = 0; k < funnelCount; k++) {
            vec3 f = funnels[k];
            if (f.x < segmentStart || f.x >= t + dt) continue;
            int i = funnelIds[k];
            vec3 tint = mix(vec3(0.5, 0.52, 0.55), uGroundColor[i] * 0.8, smoothstep(0.2, 0.0, f.z) * uCirculation[i]);
            color += transmittance * f.y * shade(tint, 0.35, ro + rayDir * f.x, f.x);
            transmittance *= 1.0 - f.y;
            if (hitT < 0.0 && transmittance < 0.95) hitT = f.x;
        }
        if (density > 0.0) {
            float a = 1.0 - exp(-density * dt);
            color += transmittance * a * shade(albedo / density, height / density, p, t);
            transmittance *= 1.0 - a;
            if (hitT < 0.0 && transmittance < 0.95) hitT = t;
        }
        segmentStart = t + dt;
        t += dt;
    }

    fragColor = vec4(color, 1.0 - transmittance);
    if (hitT >= 0.0) {
        // Solve dot(H(z).xyz, rayDir) / H(z).w = hitT for the NDC depth z.
        float z = (dot(A.xyz, rayDir) - hitT * A.w) / (hitT * B.w - dot(B.xyz, rayDir));
        gl_FragDepth = clamp(z * 0.5 + 0.5, 0.0, 1.0);
    }
}
