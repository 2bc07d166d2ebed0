// Point sprites that leave their origin with their velocity and acceleration over a_Time (0 to
// 1), sized by the velocity's z and fading as time and age use up the life span.
uniform mat4 u_MVPMatrix;

attribute vec3 a_Origin;
attribute vec3 a_Velocity;
attribute vec3 a_Acceleration;
attribute float a_LifeSpan;
attribute float a_Age;
attribute float a_Time;
attribute vec3 a_Color;

varying vec4 v_Color;

void main() {
    float t = a_Time;
    vec3 position = a_Origin + vec3(a_Velocity.xy, 0.0) * t * 0.2 + a_Acceleration * t * t * 0.1;
    float fade = a_LifeSpan > 0.0 ? clamp(1.0 - (t + a_Age) / a_LifeSpan, 0.0, 1.0) : 0.0;
    v_Color = vec4(a_Color, fade);
    gl_PointSize = a_Velocity.z * (1.0 - t * 0.5);
    gl_Position = u_MVPMatrix * vec4(position, 1.0);
}
