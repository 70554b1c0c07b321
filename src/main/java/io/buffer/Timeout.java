package io.buffer;

/**
 * 数据源的超时策略；默认不设超时
 */
public class Timeout {
}
