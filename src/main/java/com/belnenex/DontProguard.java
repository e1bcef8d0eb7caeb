package com.belnenex;

// Proguard가 이 타입을 가진 클래스를 최적화 하지 않게 설정해 둔다.
/**
 * 이 타입에서 상속받는 클래스는 Proguard에서 최적화 되지 않게 설정된다.
 */
public interface DontProguard {
}
