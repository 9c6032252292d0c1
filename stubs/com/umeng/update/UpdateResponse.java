/*
 * Stand-in for Umeng's update response, which is not served: no update is ever offered here.
 */
package com.umeng.update;

public class UpdateResponse
{
}
