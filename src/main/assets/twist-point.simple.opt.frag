// Background ribbons: the foreground's colours without its highlights, fainter, over the
// background's gradient.
precision mediump float;

uniform samplerCube surround;
uniform int u_screenWidth;
uniform int u_screenHeight;
uniform float brightness;
uniform float light;
uniform vec4 BackgroundColour0;
uniform vec4 BackgroundColour1;
uniform vec4 BackgroundLightColour;
uniform vec4 ReflectionColour;
uniform vec4 EnvironmentMapColour;
uniform vec4 EdgeColour;
uniform vec3 BoxColour0;
uniform vec3 BoxColour1;
uniform vec3 BoxColour2;
uniform vec3 gradientColour0;
uniform vec3 gradientColour1;
uniform vec4 XtraColour;

varying vec2 v_uv;
varying vec3 v_normal;

void main() {
    vec2 screen = gl_FragCoord.xy / vec2(float(u_screenWidth), float(u_screenHeight));
    vec3 bg = mix(BackgroundColour0.rgb, BackgroundColour1.rgb, screen.y)
            + BackgroundLightColour.rgb * 0.2;
    vec3 base = mix(gradientColour0, gradientColour1, v_uv.x) * brightness;
    vec3 env = textureCube(surround, v_normal).rgb * EnvironmentMapColour.rgb * light;
    vec3 glow = (BoxColour0 + BoxColour1 + BoxColour2) * 0.005 + ReflectionColour.rgb * 0.1;
    float across = abs(v_uv.y - 0.5) * 2.0;
    vec3 col = mix(mix(bg, base + env + glow, 0.6), EdgeColour.rgb, across * 0.3);
    col += XtraColour.rgb * 0.2;
    float ends = smoothstep(0.0, 0.2, v_uv.x) * smoothstep(1.0, 0.8, v_uv.x);
    gl_FragColor = vec4(col, ends * (1.0 - across) * 0.5);
}
