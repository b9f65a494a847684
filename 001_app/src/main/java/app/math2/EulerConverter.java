package app.math2;

import androidx.annotation.NonNull;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

/**
 * Converts a quaternion to Euler angles in degrees: X holds roll, Y pitch and Z yaw. The formulas
 * assume a unit quaternion.
 */
public class EulerConverter {
    /**
     * Overwritten in place on each conversion, so anyone holding this vector sees the new values.
     */
    public final Vector3 eulerAngles = new Vector3();

    /**
     * Преобразует кватернион в углы Эйлера
     * @param w компонент w кватерниона
     * @param x компонент x кватерниона
     * @param y компонент y кватерниона
     * @param z компонент z кватерниона
     */
    public void quaternionToEuler(float w, float x, float y, float z) {
        // Roll (вращение вокруг X)
        double sinr_cosp = 2 * (w * x + y * z);
        // The identity quaternion (1,0,0,0) gives 0 for all three angles.
        double cosr_cosp = 1 - 2 * (x * x + y * y);
        double roll = Math.atan2(sinr_cosp, cosr_cosp);

        // Pitch (вращение вокруг Y)
        double sinp = 2 * (w * y - z * x);
        double pitch;
        // Rounding can push sinp just past ±1, where asin would return NaN, so pitch is clamped to
        // ±90 degrees.
        if (Math.abs(sinp) >= 1)
            pitch = Math.copySign(Math.PI / 2, sinp); // использовать 90 градусов, если вне диапазона
        else
            pitch = Math.asin(sinp);

        // Yaw (вращение вокруг Z)
        double siny_cosp = 2 * (w * z + x * y);
        // For w = z ≈ 0.7071 this is 0 while siny_cosp is 1, giving yaw 90.
        double cosy_cosp = 1 - 2 * (y * y + z * z);
        double yaw = Math.atan2(siny_cosp, cosy_cosp);

        // Преобразуем радианы в градусы
        eulerAngles.setX((float) Math.toDegrees(roll));
        eulerAngles.setY((float) Math.toDegrees(pitch));
        eulerAngles.setZ((float) Math.toDegrees(yaw));
    }

    /**
     * Устанавливает углы Эйлера из кватерниона
     * @param quaternion кватернион для преобразования
     */
    public void setFromQuaternion(Quaternion quaternion) {
        // A null quaternion leaves the previous angles unchanged.
        if (quaternion != null) {
            quaternionToEuler(quaternion.getW(), quaternion.getX(), quaternion.getY(), quaternion.getZ());
        }
    }

    /**
     * Форматирует углы Эйлера в строку
     * @return отформатированный текст
     */
    public String formatComponent(int component) {
        return eulerAngles.toStringWithPrecision(component);
    }

    @NonNull
    @Override
    public String toString() {
        return eulerAngles.toString();
    }
}
