// A gradient from the top left to the bottom right colour, lit from the screen's centre.
precision mediump float;

uniform vec4 u_ColorTopLeft;
uniform vec4 u_ColorBottomRight;
uniform vec4 u_BGLight;
uniform float u_ScreenWidth;
uniform float u_ScreenHeight;

varying vec2 v_TexCoordinate;

void main() {
    float t = (v_TexCoordinate.x + v_TexCoordinate.y) * 0.5;
    vec2 centre = vec2(u_ScreenWidth, u_ScreenHeight) * 0.5;
    float glow = 1.0 - clamp(distance(gl_FragCoord.xy, centre) / length(centre), 0.0, 1.0);
    vec3 col = mix(u_ColorTopLeft.rgb, u_ColorBottomRight.rgb, t) + u_BGLight.rgb * glow * 0.5;
    gl_FragColor = vec4(col, 1.0);
}
