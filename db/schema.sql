-- Tables of the database "project" that the actions of com.action read and write,
-- with their columns in the order the code reads them, and a small sample to book from.
create table city (city_id int primary key, city_name text not null);
create table movie (movie_id int primary key, movie_name text not null);
create table movie_city (movie_id int references movie, city_id int references city);
create table theatre (theatre_id int primary key, theatre_name text not null, city_id int references city);
create table show_time (show_time_id int primary key, show_time text not null);
create table show (show_id int primary key, theatre_id int references theatre, movie_id int references movie,
  show_time_id int references show_time);
-- refilled by createDate with today and the next two days, as "d/M/yy"
create table booking_date (date_id int primary key, date text not null);
create table booked_show (seat_number int not null, show_id int references show, date text);
create table users (user_id int generated always as identity primary key, mail text not null unique,
  password text not null);
create table ticket (ticket_id int generated always as identity primary key, user_id int references users,
  show_id int references show, booked_date text, show_date text, seat_numbers text);

insert into city values (1, 'Chennai'), (2, 'Bengaluru'), (3, 'Mumbai');
insert into movie values (1, 'The Long Night'), (2, 'River Song'), (3, 'Paper Kites');
insert into movie_city values (1, 1), (1, 2), (2, 1), (3, 3);
insert into theatre values (1, 'Star Cinemas', 1), (2, 'Lake View', 1), (3, 'Metro Screens', 2), (4, 'Sea Side', 3);
insert into show_time values (1, '10:00'), (2, '14:00'), (3, '18:30'), (4, '21:45');
insert into show values (1, 1, 1, 1), (2, 1, 1, 3), (3, 2, 2, 2), (4, 2, 1, 4), (5, 3, 1, 2), (6, 4, 3, 1);
