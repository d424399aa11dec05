#version 330 core

// Draws the resolved low-resolution storm over the scene, hidden behind nearer scene depth.
uniform sampler2D uStormColor;
uniform sampler2D uDepth;
uniform sampler2D uWeatherDepth;
uniform mat4 uInverse;
uniform vec2 uLowSize;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    // Depth is not interpolated: read the low-resolution texel this pixel falls in.
    vec2 lowUv = (floor(texCoord * uLowSize) + 0.5) / uLowSize;
    float weather = texture(uWeatherDepth, lowUv).r;
    float scene = texture(uDepth, texCoord).r;
    if (scene < weather) {
        discard;
    }
    fragColor = texture(uStormColor, texCoord);
}
