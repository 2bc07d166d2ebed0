// Foreground ribbons: the palette's gradient, lit and reflecting the surround cube map.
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
    vec3 base = mix(gradientColour0, gradientColour1, v_uv.x);
    base += mix(BackgroundColour0.rgb, BackgroundColour1.rgb, screen.y) * 0.2;
    vec3 env = textureCube(surround, v_normal).rgb * EnvironmentMapColour.rgb;
    float spec = pow(max(v_normal.z, 0.0), 8.0);
    vec3 lit = base * brightness + env * light + ReflectionColour.rgb * spec * light;
    lit += BackgroundLightColour.rgb * (1.0 - distance(screen, vec2(0.5))) * 0.2;
    lit += (BoxColour0 * pow(spec, 8.0) + BoxColour1 * pow(spec, 4.0) + BoxColour2 * spec) * 0.02;
    float across = abs(v_uv.y - 0.5) * 2.0;
    lit = mix(lit, EdgeColour.rgb + XtraColour.rgb * 0.1, smoothstep(0.8, 1.0, across));
    float ends = smoothstep(0.0, 0.15, v_uv.x) * smoothstep(1.0, 0.85, v_uv.x);
    gl_FragColor = vec4(lit, ends * (1.0 - across * 0.5));
}
