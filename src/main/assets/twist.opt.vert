// Ribbon curves: linedata is a grid point, x along the ribbon and y across it, both in 0..1.
// The ribbon bends with lrsum, each line's offset, and spreads by scale.
precision mediump float;

attribute vec2 linedata;

uniform vec2 lrsum;
uniform vec4 offset;
uniform float scale;
uniform float aspect_ratio;

varying vec2 v_uv;
varying vec3 v_normal;

void main() {
    float x = linedata.x * 2.0 - 1.0;
    float phase = x * 2.5 + offset.y * 6.2832;
    float centre = 0.35 * sin(phase + lrsum.x * 3.0) + 0.2 * cos(x * 1.5 + lrsum.y * 2.0 + offset.z * 6.2832);
    float twist = cos(x * 3.0 + (lrsum.x - lrsum.y) * 2.0 + offset.w * 6.2832);
    float y = centre + (linedata.y - 0.5) * scale * 4.0 * twist;
    v_uv = linedata;
    v_normal = normalize(vec3(sin(phase), twist, 1.0 + abs(twist)));
    gl_Position = vec4(x, y * min(aspect_ratio, 1.0), 0.0, 1.0);
}
