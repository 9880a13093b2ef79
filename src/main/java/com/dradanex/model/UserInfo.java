/*
 * Lombok data holder for a user's avatar and nickname.
 */
package com.dradanex.model;

import lombok.Data;

@Data
public class UserInfo {
    private String avatar;
    private String nickname;
}
