/*
 * Contract for fetching member lists from the chat server as RxJava Singles: for an alliance on
 * behalf of a user, or for a clan of a given type.
 */
package com.dalrolio.ecg.chat.alliance.api;

import com.dalrolio.chat.common.model.UserInfo;

import io.reactivex.Single;

import java.util.List;

/**
 * Member lists from the chat server: of an alliance, or of a clan (a battlefield or plunder chat).
 */
public interface AllianceApi {

    Single<List<UserInfo>> requestAllianceMembers(String allianceId, UserInfo userInfo);

    Single<List<UserInfo>> requestMembers(String clanId, int clanType);
}
