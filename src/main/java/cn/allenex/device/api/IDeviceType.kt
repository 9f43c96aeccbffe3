package cn.allenex.device.api

/**
 * Marks a kind of device that can report data or its wearing position.
 */
interface IDeviceType
